#!/bin/bash
# Unpacks the module's AARs onto the class path and makes R.java and the resource APK with one aapt call.
# Run from the module folder (exec-maven-plugin does). Output: target/generated-sources/aapt, target/resources.ap_
set -euo pipefail
T=target
GEN=$T/generated-sources/aapt
mkdir -p "$GEN" $T/classes $T/test-classes $T/aar-unpacked
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f $FRAMEWORK ] || { echo "android-res.sh: $FRAMEWORK is missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
RES_ARGS=()
PACKAGES=()
for scope in compile runtime provided test; do
  for aar in $T/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    dest=$T/classes
    [ $scope = test ] && dest=$T/test-classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $dest -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $dest -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      for f in "$dir"/res/values*/*.xml; do
        [ -f "$f" ] && sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$f"
      done
      RES_ARGS+=(-S "$dir/res")
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      PACKAGES+=("$pkg")
    fi
  done
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK ${EXTRA:+--extra-packages $EXTRA} \
  -J "$GEN" -F $T/resources.ap_
echo "android-res.sh: R for $(find "$GEN" -name R.java | wc -l) packages"
