/*
 * Builds and updates the play address for three kinds of streams and keeps a 0..1000 seek bar and
 * two time labels in step with it. Live time-shift streams move the playback point by rewriting a
 * delay= query value, in seconds behind the live edge, over a one-hour window. Look-back streams
 * rewrite the stime start clock and the dur length to start part-way through a programme. Some
 * look-back addresses must first be fetched from a server by a background request, and a second
 * request may follow. setControllerView must be called before any time-shift or look-back work,
 * because those paths use the seek bar and labels directly.
 */
package com.bravinex.videolibrary.videoplayer.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravinex.videolibrary.util.ChsVideoType;
import com.bravinex.videolibrary.util.LogUtil;
import com.bravinex.videolibrary.util.VideoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

public abstract class ChsLiveOfBackSeeController extends BaseVideoController {
    //视频播放地址
    protected String playUrl;

    /**
     * Window of a live time-shift stream in ms (one hour); 1000 seek-bar units over it make 3.6 s
     * per unit.
     */
    protected long liveDuration = 60*60*1000;
    /**
     * Length in ms of the whole look-back programme, taken from the dur= seconds value of the
     * address by setHkInit.
     */
    protected int hkDuration;
    private SeekBar videoSeekBar;
    private TextView currentTime,endTime;
    public boolean dynamicTag;

    public ChsLiveOfBackSeeController(@NonNull Context context) {
        super(context);
    }

    public ChsLiveOfBackSeeController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChsLiveOfBackSeeController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Plays the address with no time shift and starts playback at once.
     */
    public void setChsPlayUrl(String playUrl){
        setChsPlayUrl(playUrl,0,true);
    }
    //0 直播  其他 时移时间  时移，直播初始化
    public void setChsPlayUrl(String playUrl, int delay, boolean playTag) {
        // Stores the address, adjusts it for the current videoType, then either hands it to the
        // player or reloads through resetPlay. When playTag is false the address is set without
        // starting.
        this.playUrl = playUrl;
        if (videoType == ChsVideoType.VIDEO_TYPE_SHIYI){//直播才能使用时移
            // A time-shift address always gets a delay value so that later seeks have a parameter
            // to rewrite; the separator depends on whether a query already exists.
            if (!this.playUrl.contains("delay=")){
                if (this.playUrl.contains("?")){
                    this.playUrl = this.playUrl +"&delay=20";
                }else {
                    this.playUrl = this.playUrl +"?delay=20";
                }
            }
            // The address is cut just after "delay=" (six characters) and the new value appended,
            // so any parameter after delay is dropped. For example "...?a=1&delay=20" with delay
            // 300 becomes "...?a=1&delay=300".
            if (delay > 0){//使用时移
                // 修改播放的码率
                    String url = this.playUrl.substring(0,this.playUrl.indexOf("delay")+6)+delay;
                    if (TextUtils.isEmpty(url)){
                        LogUtil.d("时移切换码率出错，播放原始地址");
                        resetPlay(this.playUrl);
                    }else {
                        this.playUrl = url;
                        resetPlay(this.playUrl);
                    }
            }else {
                // Live playback starts at the live edge, so the bar is set full.
                setLiveInit();
                mMediaPlayer.setPlayUrl(this.playUrl);
                if (playTag) mMediaPlayer.start();
            }
        }else if (videoType == ChsVideoType.VIDEO_TYPE_HK || videoType == ChsVideoType.VIDEO_TYPE_HK_R){//回看和直播都设置时移
            // setHkInit reads dur from playUrl, which must already hold this address; that is why
            // playUrl is assigned first.
            setHkInit();
            mMediaPlayer.setPlayUrl(this.playUrl);
            if (playTag) mMediaPlayer.start();
        }else {
            mMediaPlayer.setPlayUrl(this.playUrl);
            if (playTag) mMediaPlayer.start();
        }
    }

    //时移实时显示
    public void updateChsProgress(float posDuration){
        // posDuration is the ms played since the current address started, which is added to the
        // seek position saved in hkCurrentProgress. With dur=3600, hkCurrentProgress 500 and
        // posDuration 360000: progress = 100+500 = 600, position = 2,160,000 ms.
        if (videoType == ChsVideoType.VIDEO_TYPE_HK||videoType == ChsVideoType.VIDEO_TYPE_HK_R){
            float progress = 1000*posDuration/hkDuration+hkCurrentProgress;
            float position = hkDuration*progress/1000;
            videoSeekBar.setProgress((int)progress);
            currentTime.setText(VideoUtil.formatTime((long) position));
            endTime.setText(VideoUtil.formatTime(hkDuration));
        }
    }

    /**
     * Must run before any time-shift or look-back call, as those dereference these views without
     * checks.
     */
    public void setControllerView(SeekBar videoSeekBar,TextView currentTime,TextView endTime){
        this.videoSeekBar = videoSeekBar;
        this.currentTime = currentTime;
        this.endTime = endTime;
    }
    private void setLiveInit(){
        videoSeekBar.setMax(1000);
        videoSeekBar.setProgress(1000);
        endTime.setText(VideoUtil.formatTime(liveDuration));
        currentTime.setText("00:00:00");
    }
    /**
     * Resets the bar to the programme start and derives hkDuration; dur=3600 gives 3,600,000 ms
     * and an end label of one hour.
     */
    private void setHkInit(){
        videoSeekBar.setMax(1000);
        videoSeekBar.setProgress(0);
        String dur = VideoUtil.getDelay(playUrl,"dur");
        hkDuration = VideoUtil.getInts(dur);
        hkDuration=hkDuration*1000;
        String time = VideoUtil.formatTime(hkDuration);
        endTime.setText(time);
        currentTime.setText("00:00:00");
    }

    /**
     * Loads a new address on the same player and refreshes it instead of starting it.
     */
    private void resetPlay(String url){
        hideController();
        mMediaPlayer.setPlayUrl(url);
        mMediaPlayer.refresh();
    }
    /***-----------------------------------------海康时移使用------------------------------------------------*/
    /**
     * 播放海康的回看地址
     *
     * @param playUrl       播放的url
     * @param resumePoint   续看的位置
     * @param delay         时移的位置
     */
    public void setHkUrl(final String playUrl, int resumePoint, int delay) {
        // VIDEO_TYPE_HK addresses are played as given; other look-back types are fetched first
        // with request type "1".
        if(videoType == ChsVideoType.VIDEO_TYPE_HK){
            setChsPlayUrl(playUrl);
        }else{
            onPlayStateChanged(1);
            // A resume point, else the time-shift position, is applied once the programme's first
            // address has arrived, as both are measured against that programme.
            new repeatUrlAsync().execute(playUrl,resumePoint+"",delay+"","1");
        }

    }

    /***
     *
     * @param posDuration 拖动位置
     */
    public String getHkSTime(int posDuration){
        // The int overload takes a 0..1000 seek-bar value and works on the current playUrl.
        return getHkSTime(playUrl,posDuration,true);
    }

    /**
     * The long overload takes a position in ms and works on the given address.
     */
    public String getHkSTime(String url,long posDuration){
        return getHkSTime(url,posDuration,false);
    }
    /**
     * Moves the bar and label to the position, then returns "&stime=...&dur=..." describing the
     * rest of the programme from that point, or "" for an empty address.
     */
    private String getHkSTime(String url,long posDuration,boolean fromProgress){
        if (TextUtils.isEmpty(url)){
            return "";
        }
        /**
         * 开始时间
         * 时时间的格式：stime=20201013T120000Z
         * 播放时长： dur=60(单位秒，持续时长)
         */
        if (fromProgress){
            // When fromProgress is true, posDuration is a 0..1000 seek-bar value and is converted
            // to ms. Otherwise it is already ms.
            posDuration = hkDuration*posDuration/1000;
        }
        // Seeking to the very end is pulled back 10 s so the remaining dur is not zero.
        if (posDuration == hkDuration) {
            posDuration = posDuration - 10*1000;
        }
        currentTime.setText(VideoUtil.formatTime(posDuration));
        videoSeekBar.setProgress((int) (1000 * posDuration / hkDuration));
        hkCurrentProgress = videoSeekBar.getProgress();
        // Reads the stime value up to the first "&" in the whole address, so stime must be
        // followed by a parameter; the time after "T" is then parsed as HHmmss.
        String sTime = url.substring(url.indexOf("stime") + 6, url.indexOf("&"));
        String realStime = sTime.substring(sTime.indexOf("T") + 1);
        long start_times = VideoUtil.FromTimeStringToLong(realStime, "HHmmss");
        long end_times = start_times + posDuration;
        // With dur=3600, stime ...T120000Z and position 900000 ms: the start becomes 121500 and
        // dur becomes 3600-900 = 2700.
        int durSeconds = hkDuration/1000;
        String playDuration = String.valueOf(durSeconds - posDuration / 1000);

        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        String end_time = formatter.format(end_times);

        url = url.replace("dur=" + durSeconds, "dur=" + playDuration);
        url = url.replace("T" + realStime, "T" + end_time);

        // The returned text is the rewritten stime pair and the new dur, and it is meant to be
        // appended to a request address.
        sTime = url.substring(url.indexOf("stime"), url.indexOf("&", url.indexOf("stime")));
        String dur = VideoUtil.getDelay(url,"dur");
        if (TextUtils.isEmpty(sTime) || TextUtils.isEmpty(dur)){
            return "";
        }
        return  "&"+sTime + "&dur=" + dur;
    }
    /**
     * Takes four strings: request address, resume point, delay and request type. Type "1" fetches
     * the programme address; type "2" fetches the shifted one and plays it.
     */
    private class repeatUrlAsync extends AsyncTask<String, String, String> {
        private String url;
        private int resumePoint;
        private int delay;
        private String type;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // These fields are filled on the background thread and read later by onPostExecute.
            url = strings[0];
            resumePoint = VideoUtil.getInts(strings[1]);
            delay = VideoUtil.getInts(strings[2]);
            type = strings[3];
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            StringBuilder response = new StringBuilder();
            try {
                // Sends a POST and joins the response lines without line breaks. On any failure
                // the error is printed and whatever was read, possibly "", is returned.
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.addRequestProperty("User-Agent","okhttp/3.4.1");
                connection.addRequestProperty("Connection","Keep-Alive");
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                InputStream in = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine())!=null){
                    response.append(line);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (reader != null){
                    try {
                        reader.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
                if (connection != null){
                    connection.disconnect();
                }
            }
            return response.toString();

        }

        @Override
        protected void onPostExecute(String s) {
            if (s.contains("dur")) {
                String urls;
                // A "&" is appended when there is none, because stime parsing in getHkSTime ends
                // at the first "&".
                if (!s.contains("&")){
                    urls = s.substring(s.indexOf("http")) + "&" ;
                }else {
                    urls = s.substring(s.indexOf("http"));
                }
                // The request address kept in url is reused for the second request, with the
                // shifted stime and dur appended.
                if (type.equals("1")){//设置一次地址
                    if (resumePoint > 0){//续看
                        LogUtil.d("回看播放有续看，将从续看点开始播放....");
                        playUrl = urls;
                        setHkInit();//多次续看取到最初的总时长

                        // resumePoint goes to the long overload, so it is treated as ms into the
                        // programme.
                        new repeatUrlAsync().execute(url+getHkSTime(urls,resumePoint),"","","2");
                    }else {
                        if (delay > 0){//直播时移
                            // As with a resume point, the whole programme's address is kept and
                            // the shifted one is only played.
                            playUrl = urls;
                            LogUtil.d("更新后的原始地址:="+playUrl);
                            setHkInit();
                            // delay goes to the int overload, so here it is a 0..1000 seek-bar
                            // value, not seconds.
                            new repeatUrlAsync().execute(url+getHkSTime(delay),"","","2");
                        }else {
                            setChsPlayUrl(urls);
                        }
                    }
                }else {//获取第二次地址
                    // Only the player gets the shifted address; playUrl keeps the whole programme,
                    // so later seek-bar maths stays absolute.
                    resetPlay(urls);
                }
            }else {
                // A response without "dur" counts as a failed fetch.
                onPlayStateChanged(-1);
                LogUtil.d("地址获取失败");
            }
        }
    }

    /***-----------------------------海康时移使用-------------------------------*/



    protected int oldProgress =0,hkCurrentProgress;
    private String hkNewUrl,sTime,realStime;
    /**
     * Saves the bar position before dragging, and stops the hide and progress timers so they do
     * not move the bar mid-drag.
     */
    protected void onStartTracking() {
        oldProgress = videoSeekBar.getProgress();
        cancelDismissTopBottomTimer();
        cancelUpdateProgressTimer();
    }

    protected void onStopTracking() {
        // Each bar unit is 3.6 s of delay. Dragging forward lowers delay, with a minimum of 1;
        // dragging back raises it. From 1000 back to 900 with delay 20 gives 20 + 100*3.6 = 380.
        if (videoType == ChsVideoType.VIDEO_TYPE_SHIYI){
            int currProgress = videoSeekBar.getProgress();
            int delay = VideoUtil.getInts(VideoUtil.getDelay(playUrl,"delay"));
            if (oldProgress < currProgress){//前进
                delay = (int) (delay - (currProgress - oldProgress) * 3.6);
                if (delay < 1){
                    delay = 1;
                }
            }else{//后退
                delay = (int) (delay + (oldProgress-currProgress) * 3.6);
            }

            playUrl = playUrl.substring(0,playUrl.indexOf("delay")+6)+delay;
            resetPlay(playUrl);
        }else if(videoType == ChsVideoType.VIDEO_TYPE_HK || videoType == ChsVideoType.VIDEO_TYPE_HK_R){
            // A drop at the very end is moved back 50 units (5%) so the remaining dur stays above
            // zero.
            if (videoSeekBar.getProgress() >= videoSeekBar.getMax()){
                videoSeekBar.setProgress(videoSeekBar.getMax()-50);
            }
            int currProgress = videoSeekBar.getProgress();
            hkCurrentProgress = currProgress;//记录当前播放的进度
            hkNewUrl = playUrl;
            sTime = hkNewUrl.substring(hkNewUrl.indexOf("stime") + 6, hkNewUrl.indexOf("&"));

            realStime = sTime.substring(sTime.indexOf("T") + 1);
            long start_times = VideoUtil.FromTimeStringToLong(realStime, "HHmmss");
            // durS is the ms per bar unit, rounded down; dur=3600 gives 3600 ms. At progress 500
            // the start moves 1,800,000 ms and playDuration is 1800.
            long durS = hkDuration/videoSeekBar.getMax();//每1秒的时间。100的时候。跳过一秒代表多少秒
            long end_times = start_times + currProgress * durS;
            String playDuration = String.valueOf((hkDuration-durS * currProgress)/1000);

            SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
            String end_time = formatter.format(end_times);
            hkNewUrl = hkNewUrl.replace("dur=" + hkDuration/1000, "dur=" + playDuration);
            hkNewUrl = hkNewUrl.replace("T" + realStime, "T" + end_time);

            try {
                resetPlay(hkNewUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Other stream types seek within the media by the bar's share of its duration.
            mMediaPlayer.seekTo(mMediaPlayer.getDuration() / videoSeekBar.getMax() * videoSeekBar.getProgress());
        }
        // Restarts the timers that onStartTracking cancelled.
        startDismissTopBottomTimer();
        startUpdateProgressTimer();
    }

    public long getHkProgress(){
        // The cast to long comes before multiplying because 1000 * 3,600,000 exceeds the int
        // range.
        return (long) videoSeekBar.getProgress() * hkDuration/videoSeekBar.getMax();
    }


    private long posDuration;
    private long mNewPosition;
    /**
     * 滑动改变进度
     *
     * @param deltaX          滑动的距离
     */
    protected void chsSliding(float deltaX,TextView slidingText) {
        // For other stream types posDuration keeps its previous value.
        if (videoType == ChsVideoType.VIDEO_TYPE_SHIYI) {//直播
           posDuration = liveDuration;
        } else if (videoType == ChsVideoType.VIDEO_TYPE_HK ||videoType == ChsVideoType.VIDEO_TYPE_HK_R){//回看
            posDuration = hkDuration;
        }
        mNewPosition = videoSeekBar.getProgress();
        // Each call moves the bar 5 units whatever the size of deltaX; a positive deltaX rewinds.
        // Over one hour, 5 units is 18 s.
        if (deltaX > 0) {
            mNewPosition -= 5;
            mNewPosition = Math.max(0, mNewPosition);//快退
        } else if (deltaX < 0) {//快进
            mNewPosition += 5;
            mNewPosition = Math.min(videoSeekBar.getMax(), mNewPosition);
        }
        slidingText.setText(VideoUtil.formatTime(posDuration/videoSeekBar.getMax() * mNewPosition)+"/"+VideoUtil.formatTime(posDuration));
        videoSeekBar.setProgress((int) mNewPosition);
        setCurrentTime((int) mNewPosition);
    }
    /**
     * Shows the time for a bar value as ms-per-unit times progress; for other stream types it
     * scales the player's duration instead.
     */
    protected void setCurrentTime(int progress){
        if (videoType == ChsVideoType.VIDEO_TYPE_SHIYI){//直播
            currentTime.setText(VideoUtil.formatTime(liveDuration/videoSeekBar.getMax() * progress));
        } else if (videoType == ChsVideoType.VIDEO_TYPE_HK_R||videoType == ChsVideoType.VIDEO_TYPE_HK) {
            currentTime.setText(VideoUtil.formatTime(hkDuration/videoSeekBar.getMax() * progress));
        } else {
            currentTime.setText(VideoUtil.formatTime(mMediaPlayer.getDuration() * progress / videoSeekBar.getMax()));
        }
    }

}
