#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that copy-dependencies put
# under target/aar, puts their classes on the class path and makes R and the resource APK.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x && mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r $t/android
res=() pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in $(find $t/aar/$scope -name '*.aar' 2>/dev/null); do
    x=$t/aar-x/$scope/$(echo "${aar#$t/aar/$scope/}" | tr / _)
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
    if [ $scope = main ]; then
      [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res+=(-S "$x/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
  rm -rf $out/META-INF
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/android/resources.ap_
