#!/usr/bin/env bash
# Runs in generate-sources (pom.xml): unpacks the aar dependencies' classes into target/classes,
# then Debian's aapt builds R for the app and every aar package, and target/resources.ap_ for Robolectric.
set -e
T=$1; RPKG=$2; S=src/main
rm -rf $T/aar-x $T/generated-sources/r; mkdir -p $T/aar-x $T/classes $T/generated-sources/r
RES=""; PKGS=""
for f in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $f .aar); unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes; fi; done
  # only for newer aars: aapt v1 rejects <id name=> and doesn't know android:lStar (API 31)
  if [ -f $d/res/values/values.xml ]; then sed -i -e 's#<id name=#<item type="id" name=#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' $d/res/values/values.xml; fi
  if [ -d $d/res ]; then RES="$RES -S $d/res"; fi
  if [ -s $d/R.txt ]; then PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
# the app's assets plus the served ECharts library that assets/echarts/echarts.html loads
rm -rf $T/assets; mkdir -p $T/assets/echarts; cp -r $S/assets/. $T/assets/
cp $T/webjars/META-INF/resources/webjars/echarts/4.1.0/dist/echarts.min.js $T/assets/echarts/
ASSETS="-A $T/assets"
aapt package -f -m --auto-add-overlay -M $S/AndroidManifest.xml -S $S/res $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --custom-package $RPKG --extra-packages $(echo $PKGS | cut -c2-) \
  -F $T/resources.ap_
