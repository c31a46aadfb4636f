#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after dependency:build-classpath
# wrote the resolved AAR files, in Maven's classpath order, to target/android/aars.txt.
#   1. unzip each AAR into target/android/aars/<name>/
#   2. unzip its classes.jar (and libs/*.jar) into target/classes, so kotlinc, javac and
#      surefire all see the AAR classes (Maven itself puts no AAR on a class path)
#   3. run Debian's aapt over src/main/res + every AAR's res: writes R.java for the app package
#      and for each library package (--extra-packages), and the resource APK Robolectric loads.
set -euo pipefail

BASE=$1       # ${project.basedir}
OUT=$2        # ${project.build.directory}
PKG=$3        # the app's package (R class package, android_custom_package)

AAPT=${AAPT:-$(command -v aapt || true)}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if [ -z "$AAPT" ] || [ ! -f "$FRAMEWORK_RES" ] || ! command -v unzip >/dev/null; then
  echo "android-res.sh: needs Debian's aapt, framework-res.apk and unzip:" \
       "apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi

ANDROID=$OUT/android
AARS=$ANDROID/aars
CLASSES=$OUT/classes
GEN=$OUT/generated-sources/r
mkdir -p "$AARS" "$CLASSES"

res_args=(-S "$BASE/src/main/res")
pkgs=()
jars=()
fresh=0
IFS=: read -r -a aar_files < "$ANDROID/aars.txt" || true
for aar in "${aar_files[@]}"; do
  [ -n "$aar" ] || continue
  dir=$AARS/$(basename "$aar" .aar)
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Make the AAR's values readable by Debian's aapt (aapt1, framework attributes up to API 29):
    #  - newer AARs declare ids as <id name="x"/>; aapt1 reads only <item type="id" name="x"/>
    #  - androidx.core >= 1.7 puts the API 31 attribute android:lStar in <declare-styleable
    #    ColorStateListItem>: swap in a local float attr "compat_android_lStar" (renamed back in R.java
    #    below, so core's R.styleable.ColorStateListItem_android_lStar exists; it never has a value)
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="compat_android_lStar" format="float"/>#g' \
        {} +
    fi
    touch "$dir/.unpacked"
    fresh=1
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && jars+=("$jar")
  done
  # vanniktech ui-android's res holds only themes built on Material Components, which is not on
  # the class path (material >= 1.7 needs aapt2): its classes are used, its res are not.
  case $(basename "$dir") in ui-android-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  # R.txt lists the resources the library's code refers to through its own R class.
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ] && [ "$pkg" != "$PKG" ] && [[ " ${pkgs[*]-} " != *" $pkg "* ]]; then
      pkgs+=("$pkg")
    fi
  fi
done

# AAR classes go into target/classes: the one directory that Maven puts on the class paths of
# kotlinc, javac and surefire without further configuration. (kotlinc writes to
# target/kotlin-classes, see pom.xml: K1 does not see nested classes in its own output dir.)
if [ "$fresh" = 1 ] || [ ! -f "$CLASSES/.aar-classes" ]; then
  for jar in "${jars[@]}"; do
    unzip -q -o "$jar" -d "$CLASSES"
  done
  rm -f "$CLASSES/module-info.class" "$CLASSES/META-INF/MANIFEST.MF"
  touch "$CLASSES/.aar-classes"
fi

assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]-}")

rm -rf "$GEN" && mkdir -p "$GEN"   # no stale R packages after a dependency change
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --custom-package "$PKG" ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  -F "$ANDROID/resources.ap_"
{ set +x; } 2>/dev/null
find "$GEN" -name R.java -exec sed -i 's/_compat_android_lStar\b/_android_lStar/' {} +
