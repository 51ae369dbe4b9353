#!/bin/bash
# Run by pom.xml in generate-sources, with the project's root as its argument. Unpacks the AARs
# that maven-dependency-plugin copied (main ones into target/classes, test-only ones into
# target/test-classes), runs Debian's aapt over src/main/res and the AARs' res to make R and the
# resource table, and writes the test config that Robolectric reads.
set -e
B=$1
T=$B/target
X=$T/aar-unpacked
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
S=()
P=""
for aar in "$T"/aar/all/*.aar; do
    n=$(basename "$aar" .aar)
    d=$X/$n
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    out=$T/test-classes
    [ -f "$T/aar/main/$n.aar" ] && out=$T/classes
    [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
    if [ -d "$d/res" ]; then
        # aapt v1 rejects <id name="x"/> in values files.
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        S+=(-S "$d/res")
        if [ -s "$d/R.txt" ]; then
            P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
        fi
    fi
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$B/src/main/res" "${S[@]}" \
    -J "$T/generated-sources/r" --extra-packages "${P#:}" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.bravinex.video
END
