#!/bin/bash
# Unzips the support library AARs' classes into target/classes and builds R.java and the resource APK with aapt.
# One resource set gives R in every package the code imports (OWN below); com.youku.dlnadmc keeps its hand-written R.
set -e
T=${1:-$PWD/target}
OWN=com.taobao.motou.common:com.taobao.motou.history:com.taobao.motou.search:com.taobao.motou.share:com.taobao.motou.usercenter:com.taobao.motou.control:com.ali.auth.third.ui:com.ali.ott.dongle:com.youku.usercenter.passport:com.youku.usercenter.passport.login:com.ali.user.mobile.ui:com.yunos.tvhelper.acctyk.biz:com.yunos.tvhelper.ui.app:com.yunos.tvhelper.ui.dongle:com.yunos.tvhelper.ui.trunk:com.yunos.tvhelper.ui.h5:com.yunos.tvhelper.ui.h5.fragment:com.yunos.tvhelper.ui.h5.widget:com.taobao.android.sns4android.weixin:com.yunos.tvhelper.utils:com.taobao.login4android.qrcode
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pk=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -q -o $a 'classes.jar' 'res/*' AndroidManifest.xml -d $d 2>/dev/null || true
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -x 'META-INF/*' -d $T/classes || true
  [ -d $d/res ] && res+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pk+=($p)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ --extra-packages $OWN:$(IFS=:; echo "${pk[*]}")
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > $T/test-classes/com/android/tools/test_config.properties
for a in $T/test-aar/*.aar; do unzip -q -o -p $a classes.jar > $T/tmp.jar && unzip -q -o $T/tmp.jar -x 'META-INF/*' -d $T/test-classes || true; done; rm -f $T/tmp.jar
