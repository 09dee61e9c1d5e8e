#!/usr/bin/env bash
# Android build step for Maven (generate-sources): unpacks the library AARs onto the class
# paths, runs Debian's aapt to make R.java and the resource table that Robolectric reads, and
# writes Robolectric's test_config.properties.
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
OUT=${1:-$BASE/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$OUT/classes" "$OUT/test-classes" "$OUT/android" "$OUT/generated-sources/r"

# Unzip each AAR and its jars (without META-INF) into the given class folder.
unpack() {
    local kind=$1 dest=$2 aar name
    for aar in "$OUT/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        [ "$kind" = test ] && [ -e "$OUT/aar/main/$name.aar" ] && continue
        rm -rf "$OUT/aar-x/$name"
        mkdir -p "$OUT/aar-x/$name"
        unzip -qo "$aar" -d "$OUT/aar-x/$name"
        for jar in "$OUT/aar-x/$name/classes.jar" "$OUT/aar-x/$name"/libs/*.jar; do
            [ -e "$jar" ] || continue
            unzip -qqo "$jar" -x "META-INF/*" -d "$dest" >/dev/null 2>&1 || [ $? -eq 11 ]
        done
    done
}
unpack main "$OUT/classes"
unpack test "$OUT/test-classes"

# Library resources, dependents before their dependencies; then any other AAR with resources.
ORDER="materialdrawer materialize iconics-core fastadapter design transition recyclerview-v7 appcompat-v7"
for d in "$OUT"/aar-x/*/; do
    n=$(basename "$d")
    case " $ORDER " in *" $n "*) ;; *) ORDER="$ORDER $n";; esac
done
RES_ARGS=() PACKAGES=""
ASSETS="$OUT/android/assets"
rm -rf "$ASSETS"; mkdir -p "$ASSETS"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
for n in $ORDER; do
    d="$OUT/aar-x/$n"
    [ -d "$d" ] || continue
    [ -d "$d/assets" ] && cp -rn "$d/assets/." "$ASSETS/"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_ARGS+=(-S "$d/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
    -S "$BASE/src/main/res" "${RES_ARGS[@]}" -A "$ASSETS" \
    --extra-packages "$PACKAGES" \
    -J "$OUT/generated-sources/r" -F "$OUT/android/resources.ap_"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/android/resources.ap_
android_custom_package=com.belmelio.epistats
EOF
