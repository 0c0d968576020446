#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied every AAR to target/aars/{main,test}/<groupId>.<artifactId>-<version>.aar.
#  0. unzip each AAR
#  1. AAR classes.jar (+ libs/*.jar) -> target/classes (main) / target/test-classes (test scope)
#  2. aapt: R.java for the app and every AAR package with resources, and target/resources.ap_
#  3. gcc: target/native/libmobile-analysis-jni.so from the stand-in in stubs/
set -euo pipefail
B=${BUILD_DIR:?BUILD_DIR not set}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JDK_HOME=${JDK_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
BASE=$(cd "$(dirname "$0")/.." && pwd)
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] ||
  { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$B/classes" "$B/test-classes" "$B/generated-sources/r" "$B/native"

for a in "$B"/aars/*/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; unzip -qo "$a" -d "$d"; fi
done

unpack_jars() { # aar-root dest
  local d
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
unpack_jars "$B/aars/main" "$B/classes"
[ -d "$B/aars/test" ] && unpack_jars "$B/aars/test" "$B/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$B"/aars/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
EXTRA=$(printf "%s\n" "${PKGS[@]}" | sort -u | paste -sd:)
rm -rf "$B/generated-sources/r"; mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  -A "$BASE/src/main/assets" \
  "${RES_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$B/generated-sources/r" \
  -F "$B/resources.ap_"

if ls "$BASE"/stubs/*.c >/dev/null 2>&1; then
  gcc -shared -fPIC -O2 -I"$JDK_HOME/include" -I"$JDK_HOME/include/linux" \
    -o "$B/native/libmobile-analysis-jni.so" "$BASE"/stubs/*.c -lm
fi

exit 0
