#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path (target/classes), makes R
# for the app and every library with Debian's aapt, the resources apk and test_config.properties for
# Robolectric, and the key and trust stores of the stub server (stubs/server).
set -euo pipefail
cd "$(dirname "$0")"
target=target
mkdir -p $target/classes $target/generated-sources/r $target/test-classes/com/android/tools
res_args=()
packages=()
for aar in $target/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $target/classes -x 'META-INF/*' > /dev/null 2>&1
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -f $target/resources.ap_
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $target/generated-sources/r -F $target/resources.ap_ --extra-packages "$extra" 2>&1 | grep -v 'nothing matches overlay' || true
[ -f $target/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }

cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.evrodex.twicewallpaper.hd.allmember.free
EOF

keys=$target/stub-keys
if [ ! -f $keys/trust.p12 ]; then
    mkdir -p $keys
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
        -ext SAN=dns:wallpaper-api.gallery-service.example,dns:dl.dropboxusercontent.com,dns:localhost \
        -keystore $keys/server.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass
    keytool -exportcert -alias stub -keystore $keys/server.p12 -storepass stubpass -file $keys/stub.cer
    keytool -importcert -noprompt -alias stub -file $keys/stub.cer -keystore $keys/trust.p12 \
        -storetype PKCS12 -storepass stubpass
fi
