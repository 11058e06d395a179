#!/bin/bash
# Run by Maven before compiling: unpacks the AARs that it copied to target/aars, puts their classes on the
# class path, has Debian's aapt make R for the app and every library and the resources apk, and points
# Robolectric at them (com/android/tools/test_config.properties).
set -e
T=target
rm -rf $T/aar $T/gen $T/assets
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/gen $T/assets
res=() pkgs=()
for f in $T/aars/*.aar; do
  n=$(basename $f .aar) d=$T/aar/$n
  unzip -qo $f -d $d
  case $n in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  # the support and arch libraries' attributes clash with androidx's: their R comes from the others' res
  case $n in com.android.support.* | android.arch.*) ;; *) [ -d $d/res ] && res+=(-S $d/res) ;; esac
  [ -d $d/assets ] && cp -r $d/assets/. $T/assets/
done
cp -r src/main/assets/. $T/assets/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/resources.ap_ \
  --extra-packages $(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd:)
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.zennetor.animalwallpapers
END
