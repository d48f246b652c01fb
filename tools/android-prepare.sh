#!/usr/bin/env bash
# Android build steps that plain Maven can't do, run by exec-maven-plugin in generate-sources.
#
#   android-prepare.sh BASEDIR BUILDDIR
#
# Inputs (written earlier in the same build by dependency:build-classpath):
#   BUILDDIR/android/aar-main.path  every compile/runtime AAR (direct + transitive), class-path order
#   BUILDDIR/android/aar-test.path  every test-only AAR (e.g. androidx.test:monitor from Robolectric)
# Outputs:
#   BUILDDIR/android/aar/NNN-<name>/        each main AAR unpacked (NNN keeps Maven's order)
#   BUILDDIR/android/aar-test/NNN-<name>/   each test AAR unpacked
#   BUILDDIR/classes/                       classes of every main AAR's classes.jar + libs/*.jar
#   BUILDDIR/test-classes/                  classes of every test AAR
#   BUILDDIR/generated-sources/r/           R.java for the app package and for every AAR package
#                                           with a non-empty R.txt (same ids everywhere)
#   BUILDDIR/android/assets/                app assets + AAR assets
#   BUILDDIR/android/resources.ap_          compiled resources (resources.arsc, binary XML,
#                                           manifest) that Robolectric loads (binary mode)
set -euo pipefail

BASE=${1:?usage: android-prepare.sh BASEDIR BUILDDIR}
BUILD=${2:?usage: android-prepare.sh BASEDIR BUILDDIR}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
OUT=$BUILD/android
GEN=$BUILD/generated-sources/r

for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null ||
    { echo "android-prepare: '$tool' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] ||
  { echo "android-prepare: $FRAMEWORK_RES not found (apt-get install android-framework-res)" >&2; exit 1; }

# package="..." of an AndroidManifest.xml
manifest_package() {
  grep -o '\(^\|[[:space:]]\)package="[^"]*"' "$1" | head -n 1 | sed 's/.*package="\([^"]*\)"/\1/'
}

# unzip that tolerates "nothing to extract" (exit 11), e.g. a classes.jar with only a manifest
unzip_q() {
  local rc=0
  unzip -q "$@" || rc=$?
  [ "$rc" -eq 0 ] || [ "$rc" -eq 11 ] || { echo "android-prepare: unzip $* failed ($rc)" >&2; exit "$rc"; }
}

# unpack_aars PATHFILE DEST CLASSES_DIR
#   unpacks each AAR to DEST/NNN-name and its jars' classes to CLASSES_DIR (first AAR wins on clashes)
unpack_aars() {
  local list=$1 dest=$2 classes=$3 staging=$2.classes i=0 aar d jar
  rm -rf "$dest" "$staging"
  mkdir -p "$dest" "$staging" "$classes"
  [ -s "$list" ] || return 0
  while IFS= read -r aar || [ -n "$aar" ]; do        # (the path file has no final newline)
    [ -n "$aar" ] || continue
    i=$((i + 1))
    d=$dest/$(printf '%03d' "$i")-$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip_q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip_q -n "$jar" -d "$staging"
    done
  done < <(tr ':' '\n' < "$list")
  rm -f "$staging"/META-INF/MANIFEST.MF "$staging"/META-INF/*.SF "$staging"/META-INF/*.RSA "$staging"/META-INF/*.DSA
  cp -r "$staging/." "$classes/"
  echo "android-prepare: $i AAR(s) from $(basename "$list") -> $classes"
}

unpack_aars "$OUT/aar-main.path" "$OUT/aar" "$BUILD/classes"
unpack_aars "$OUT/aar-test.path" "$OUT/aar-test" "$BUILD/test-classes"

# ---- resources --------------------------------------------------------------------------
# Priority: app res first, then AARs in Maven's class-path order (aapt: the first -S that
# defines a resource wins; --auto-add-overlay adds resources that only later folders have).
APP_PKG=$(manifest_package "$MANIFEST")
aars=()
for d in "$OUT"/aar/*/; do aars+=("${d%/}"); done
res_args=()
if [ -d "$BASE/src/main/res" ]; then res_args+=(-S "$BASE/src/main/res"); fi
extra=(com.dorvatec.downloadlib)   # the download library in src/main/java uses its own R
for d in "${aars[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then                 # non-empty R.txt: the library's code uses its R class
    p=$(manifest_package "$d/AndroidManifest.xml")
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && [[ " ${extra[*]-} " != *" $p "* ]]; then
      extra+=("$p")
    fi
  fi
done

# assets: same priority (copy lowest priority first, let higher ones overwrite)
rm -rf "$OUT/assets"; mkdir -p "$OUT/assets"
for ((i = ${#aars[@]} - 1; i >= 0; i--)); do
  if [ -d "${aars[i]}/assets" ]; then cp -r "${aars[i]}/assets/." "$OUT/assets/"; fi
done
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$OUT/assets/"; fi

rm -rf "$GEN"; mkdir -p "$GEN"
cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST" "${res_args[@]}" -A "$OUT/assets"
     -I "$FRAMEWORK_RES"
     -J "$GEN" -F "$OUT/resources.ap_")
if [ "${#extra[@]}" -gt 0 ]; then
  cmd+=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
fi
echo "android-prepare: ${cmd[*]}"
"${cmd[@]}"
echo "android-prepare: R.java for $APP_PKG + ${#extra[@]} library package(s); $(du -h "$OUT/resources.ap_" | cut -f1) resources.ap_"
