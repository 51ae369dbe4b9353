package com.bravinex.videolibrary.videoplayer.player;

import android.content.Context;

public class ExoMediaPlayer {
    public ExoMediaPlayer(Context context) {

    }

}
