#!/usr/bin/env bash
# Links the app's and its AARs' Android resources with Debian's aapt (v10) against
# framework-res.apk (API 29), and puts the AARs' classes on Maven's class path.
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every AAR dependency to target/aar/<scope>/.
#
#   in : src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional), target/aar/*/*.aar
#   out: target/classes/...                    classes.jar + libs/*.jar of compile/runtime AARs
#        target/test-classes/...               the same for test-scope AARs (androidx.test:monitor, ...)
#        target/generated-sources/aapt/**/R.java   R of the app package and of every library package
#        target/aapt/resources.apk             compiled resources + assets (Robolectric binary mode)
#        target/test-classes/com/android/tools/test_config.properties   (read by Robolectric)
set -euo pipefail

BASE=$(cd "${1:-.}" && pwd)
TARGET=${2:-$BASE/target}
MANIFEST=$BASE/src/main/AndroidManifest.xml
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# android: attributes newer than API 29 that AARs name in <declare-styleable>; stripped, and
# R.styleable.X_android_<attr> is then aliased to X_<attr> (androidx.core's ColorStateListItem).
NEW_ANDROID_ATTRS="lStar"
# AARs whose resources name those of libraries left off the class path (PayPal checkout's UI
# needs its own auth and card SDKs): their classes are used, their res/ is not linked.
SKIP_RES_REGEX='^com\.paypal\.checkout\.'

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

W=$TARGET/aapt
GEN=$TARGET/generated-sources/aapt
CONFIG=$TARGET/test-classes/com/android/tools/test_config.properties
STAMP=$TARGET/classes/.aars-unpacked
# Up to date? (an untouched R.java also spares the compiler a full rebuild)
if [ -f "$STAMP" ] && [ -f "$CONFIG" ] && [ -z "$(find "$0" "$MANIFEST" "$BASE/src/main/res" \
     "$BASE/src/main/assets" "$TARGET/aar" -newer "$STAMP" 2>/dev/null | head -n1)" ]; then
  exit 0
fi
rm -rf "$W" "$GEN"
mkdir -p "$W/aar" "$W/res" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

# Rewrite a copy of an AAR's res/ into something aapt 1 accepts.
filter_res() {
  local res=$1 a
  # values-v31, color-v31, values-night-v31 ... reference API 30+ framework resources
  find "$res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\([3-9][0-9]\|[1-9][0-9][0-9]\)' -exec rm -rf {} +
  local vals=() others=()
  mapfile -t vals < <(find "$res" -path '*/values*' -name '*.xml' -type f)
  mapfile -t others < <(find "$res" -name '*.xml' -type f ! -path '*/values*')
  local vexpr=(
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'                 # aapt2 shorthand
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'                   # re-declared android: attr
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' # fraction in <dimen>
  )
  local oexpr=(-e 's#"@id/#"@+id/#g')                                                      # forward id references
  for a in $NEW_ANDROID_ATTRS; do
    vexpr+=(-e "s#<attr name=\"android:$a\"[[:space:]]*/>##g")
    oexpr+=(-e "s#[[:space:]]android:$a=\"[^\"]*\"##g")
  done
  [ ${#vals[@]} -eq 0 ] || sed -i -E "${vexpr[@]}" "${vals[@]}"
  [ ${#others[@]} -eq 0 ] || sed -i -E "${oexpr[@]}" "${others[@]}"
  # <macro> (aapt2 only): inline every @macro/name, then drop the definitions
  if [ ${#vals[@]} -gt 0 ] && grep -q '<macro ' "${vals[@]}"; then
    grep -ho '<macro name="[^"]*">[^<]*</macro>' "${vals[@]}" |
      sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1\\b|\2|g#' > "$res.macros.sed"
    sed -i -E 's#<macro name="[^"]*">[^<]*</macro>##g' "${vals[@]}"
    grep -rl '@macro/' "$res" | xargs -r sed -i -f "$res.macros.sed"
    rm -f "$res.macros.sed"
  fi
}

RES_ARGS=()
PACKAGES=()
shopt -s nullglob
for aar in "$TARGET"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir=$W/aar/$name
  unzip -qq -o "$aar" -d "$dir"
  dest=$TARGET/classes
  [ "$scope" = test ] && dest=$TARGET/test-classes
  for jar in "$dir"/classes.ja[r] "$dir"/libs/*.jar; do
    unzip -qq -o "$jar" -d "$dest"
  done
  [ "$scope" = test ] && continue                 # test-only AARs: classes only
  if [[ ! $name =~ $SKIP_RES_REGEX ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$W/res/$name"
    filter_res "$W/res/$name"
    RES_ARGS+=(-S "$W/res/$name")
  fi
  # a library whose R.txt is empty has no R class to provide
  if [ ! -f "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; then
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done

APP_ARGS=()
[ -d "$BASE/src/main/res" ] && APP_ARGS+=(-S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && APP_ARGS+=(-A "$BASE/src/main/assets")
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)

# The first -S wins on a conflict: the app's own res, then the libraries.
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${APP_ARGS[@]}" "${RES_ARGS[@]}" \
  -J "$GEN" -F "$W/resources.apk"

# The app's R: drop aapt's Javadoc (no one-line /** */ in its output), make the nested classes
# extendable, and alias each stripped android: attribute's styleable index to the app attribute's.
APP_R=$GEN/${PKG//.//}/R.java
edits=(-e '/^[[:space:]]*\/\*\*/,/\*\//d' -e 's/public static final class /public static class /')
for a in $NEW_ANDROID_ATTRS; do
  edits+=(-e "s#^([[:space:]]*)public static final int ([A-Za-z0-9_]+)_$a = ([0-9]+);#&\n\1public static final int \2_android_$a = \3;#")
done
sed -i -E "${edits[@]}" "$APP_R"

# Each library package gets an R whose nested classes extend the app's: the libraries' bytecode
# (getstatic androidx/core/R$attr.x) then resolves to the inherited field (JVMS 5.4.3.2), the
# same ids as one aapt --extra-packages run would give, without 2 MB of R.java per package.
types=$(sed -n -E 's/^[[:space:]]*public static class ([A-Za-z0-9_]+) \{.*/\1/p' "$APP_R")
for p in "${PACKAGES[@]}"; do
  [ "$p" = "$PKG" ] && continue
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"
    echo "public final class R {"
    for t in $types; do echo "    public static final class $t extends $PKG.R.$t {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done

# Robolectric (binary resources) reads this from the test class path
mkdir -p "$(dirname "$CONFIG")"
cat > "$CONFIG" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$W/resources.apk
android_custom_package=$PKG
EOF
touch "$STAMP"
