#!/usr/bin/env bash
# Run by Maven (initialize): unpacks each AAR's classes into target/classes and its resources
# into target/aar-res (their assets merged in target/aar-assets), then runs aapt once over the
# app's res and every AAR's res and assets, writing all R classes (target/generated-sources/r)
# and target/resources.ap_ for Robolectric.
set -euo pipefail
framework="$1"
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/built-sources" "$t/aar-res" "$t/aar-assets" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/aar-res" "$t/aar-assets" "$t/generated-sources/r"
# the app's own R packages, beside R's package com.telrovik (com.galdetix.env.R and
# com.jaltetor.upgradeui.R are written by hand)
packages="com.lib.base:com.smart.area:com.lib.account:com.lib.record:com.lib.webbridge:com.zendevan:com.pelvivia:com.galdetix.epermission:com.jaltetor.upgradecore:com.jaltetor.commonlib"
res_args=(-S src/main/res)
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$t/aar-res/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/aar-assets/"   # merged, as an app build does
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$t/classes"
    # Kotlin libraries' module files, by which kotlinc finds their top-level functions
    [ -e "$jar" ] && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$t/classes" 2>/dev/null || true; }
  done
  case "$name" in support-*|viewpager-*|design-*) continue ;; esac   # com.android.support: classes only
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g'
    # aapt 1 refuses a format on the framework's attrs (constraintlayout's styleables give one)
    { grep -rl '<attr format="[^"]*" name="android:' "$dir/res" || true; } | xargs -r sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
    # aapt 1 wants an id declared (@+id) before a layout refers to it (material's layouts refer ahead)
    { grep -rl '"@id/' "$dir/res"/layout* 2>/dev/null || true; } | xargs -r sed -i 's/"@id\//"@+id\//g'
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/aar-assets/"   # the app's own assets
# the app's package is the one its code names (AppConfig.APP_PACKAGE); R stays in com.telrovik
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml --rename-manifest-package com.translate.cloud "${res_args[@]}" -A "$t/aar-assets" \
  -I "$framework" --extra-packages "$packages" -J "$t/generated-sources/r" -F "$t/resources.ap_"
