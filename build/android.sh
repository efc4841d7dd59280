#!/usr/bin/env bash
# Android steps of the Maven build (pom.xml runs them): `resources` takes the AARs apart and links the
# resources with aapt (R.java for each package, target/resources.ap_ for Robolectric); `kotlin-main` and
# `kotlin-test` run the Kotlin compiler with the kotlin-android-extensions plugin (synthetic views, @Parcelize).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGES=com.mx.fenvivia.module.mine:com.zm.module.walk:com.zm.module.task:com.zm.sport_zy:selviria.pay.core

resources() {
  mkdir -p $T/aar $T/aar-classes $T/aar-test-classes $T/classes $T/test-classes $T/generated-sources/r
  for f in $T/aar-files/*.aar; do
    n=$(basename "$f" .aar); d=$T/aar/$n
    [ -d "$d" ] && continue
    python3 -m zipfile -e "$f" "$d"
    out=$T/aar-classes; case $n in monitor|espresso-idling-resource) out=$T/aar-test-classes;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then python3 -m zipfile -e "$j" $out; fi
    done
  done
  cp -r $T/aar-classes/. $T/classes/; cp -r $T/aar-test-classes/. $T/test-classes/
  local args=() pk=""
  for d in $T/aar/*; do
    # test-only AARs, and the support library (only its classes, for ARouter), are not linked
    case $(basename "$d") in monitor|espresso-idling-resource|support-compat) continue;; esac
    [ -d "$d/res" ] && args+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pk="$pk:$p"
  done
  local assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$APP_PACKAGES$pk"
  mkdir -p $T/classes/com/android/tools
  cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.mx.fenvivia
PROPS
}

kotlinc() { # out classpath sources...
  local out=$1 cp=$2; shift 2
  java -Xmx3g -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -Xskip-metadata-version-check \
    -no-stdlib -no-reflect -jvm-target 1.8 -nowarn -Xnullability-annotations=@android.annotation:ignore -cp "$cp" -d "$out" \
    -Xplugin=$T/kotlinc/kotlin-android-extensions.jar \
    -P "plugin:org.jetbrains.kotlin.android:package=com.mx.fenvivia,plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res,plugin:org.jetbrains.kotlin.android:experimental=true" \
    "$@"
}

case "$1" in
  resources) resources ;;
  kotlin-main) kotlinc $T/classes "$(cat $T/classpath-main.txt):$T/classes" src/main/java stubs $T/generated-sources/r ;;
  kotlin-test) # test-parameter-injector (Robolectric's, run time only) carries module metadata Kotlin 1.7 can't read
    cp=$(tr ':' '\n' < $T/classpath-test.txt | grep -v test-parameter-injector | paste -sd:)
    find $T/test-classes/META-INF -name '*.kotlin_module' -delete 2>/dev/null || true
    kotlinc $T/test-classes "$cp:$T/classes:$T/test-classes" src/test/kotlin ;;
esac
