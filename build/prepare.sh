#!/usr/bin/env bash
# Run by Maven at generate-sources: lays the sources to compile in target/src (less build/excluded.txt),
# unpacks the AARs that the dependency plugin copied to target/aar, puts their classes on the class path
# (target/classes), makes R for the app and each library package with Debian's aapt, packages the
# resources apk and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/src && mkdir -p $T/src $T/aarx $T/classes/com/android/tools
cp -r src/main/java/. $T/src/
cp -r stubs/batch/. $T/src/  # the Batch SDK's stand-in (no registry serves the SDK)
grep -v '^#' build/excluded.txt | awk 'NF{print $1}' | while read -r f; do rm -f "$T/src/$f"; done
res=(); pkgs=()
for a in $T/aar/*.aar; do
  d=$T/aarx/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    # Old aapt reads neither <id> tags nor a format on an android: attribute in a styleable, and
    # takes no id in a layout before its declaration.
    find "$d" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' {} +
  fi
  if [ ! -f "$T/classes/.aar/${d##*/}" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x META-INF/MANIFEST.MF; done
    mkdir -p $T/classes/.aar && touch "$T/classes/.aar/${d##*/}"
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/src \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.tippingcanoe.promodescuentos
PROPS
