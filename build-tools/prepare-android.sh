#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aars (classes to target/aar-classes,
# res/ for aapt), generates R with Debian's aapt for the app, com.calrenor.core and every
# library package, packages the resources for Robolectric, and rewrites the Kotlin Android
# Extensions plugin jar for the unshaded compiler. Run by Maven in the initialize phase.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar-res $T/generated-sources/r && mkdir -p $T/aar-classes $T/aar-res $T/generated-sources/r $T/test-config/com/android/tools
packages=com.calrenor.core
res_args=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/aar-classes -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/aar-classes -x 'META-INF/*' 2>/dev/null || true; done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 rejects <id name=".."/> and format= on android: attrs inside declare-styleable.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
            's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s/\sformat="[^"]*"//g if /<attr\b[^>]*name="android:/' {} +
        res_args+=(-S "$dir/res")
        packages="$packages:$pkg"
    elif [ -n "$pkg" ]; then
        packages="$packages:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$packages" \
    -F $T/resources.ap_
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.calrenor.call
PROPS
if [ ! -f $T/kae/kotlin-android-extensions-rewritten.jar ]; then
    java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED \
         --add-exports java.base/jdk.internal.org.objectweb.asm.commons=ALL-UNNAMED \
         build-tools/RewriteJar.java $T/kae/kotlin-android-extensions.jar $T/kae/kotlin-android-extensions-rewritten.jar
fi
