#!/usr/bin/env bash
# Run by Maven at generate-sources: fetches Capacitor's Android library from npm, unpacks the AARs
# that Maven copied to target/aar into target/classes, and links the app's and the libraries'
# resources and assets with Debian's aapt into target/app.ap_ (for Robolectric) and their R classes.
set -euo pipefail
t=$PWD/target
cap=$t/capacitor

if [ ! -d "$cap" ]; then
  npm pack --silent @capacitor/android@6.2.1 --pack-destination "$t" >/dev/null
  tar xzf "$t/capacitor-android-6.2.1.tgz" -C "$t"
  mv "$t/package/capacitor/src/main" "$cap"
  rm -rf "$t/package" "$t/capacitor-android-6.2.1.tgz"
fi

res=(-S src/main/res -S "$cap/res")
pkgs=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d "$t/classes"
    # This aapt knows no <id name=…/>, and framework-res (API 29) no android:lStar or
    # android:windowSplashScreen* (values-v31).
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' {} +
    case $d in */core-splashscreen-*) rm -rf "$d/res/values-v31" ;; esac
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done

mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -A "$cap/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --custom-package com.getcapacitor.android \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/app.ap_"
echo "android_resource_apk=$t/app.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
