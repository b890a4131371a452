#!/usr/bin/env bash
# Opens the AARs that Maven copied to target/aar (classes into target/classes, res/ for aapt),
# keeps R.java's numbers through generated <public> declarations, and links the resources with
# Debian's aapt into target/app.apk and the AAR packages' R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
R_JAVA=src/main/java/com/bratetra/scheduler/R.java
rm -rf "$T/aar-res" "$T/public-res" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/aar-res" "$T/public-res/values" "$T/generated-sources/r"

res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$T/classes"; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        cp -r "$dir/res" "$T/aar-res/$name"
        # aapt (v1) takes ids in values files only as <item type="id">.
        find "$T/aar-res/$name" -path '*values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$T/aar-res/$name")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# <public> for each resource of R.java that src/main/res defines; ids are defined here as well.
defined() { # type name
    local type=$1 name=$2
    case $type in
        id) return 0 ;;
        string|array|color|style)
            [ "$type" = style ] && name=${name//_/.}
            grep -rqE "<(string|string-array|array|color|style|item)[^>]* name=\"$name\"" src/main/res/values* 2>/dev/null ;;
        *) compgen -G "src/main/res/$type*/$name.*" > /dev/null ;;
    esac
}
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk '/static final class/ {type=$5} /public static int/ {gsub(/;/, ""); print type, $4, $6}' "$R_JAVA" |
    while read -r type name value; do
        defined "$type" "$name" || continue
        [ "$type" = id ] && echo "  <item type=\"id\" name=\"$name\"/>"
        [ "$type" = style ] && name=${name//_/.}
        printf '  <public type="%s" name="%s" id="0x%08x"/>\n' "$type" "$name" "$value"
    done
    echo '</resources>'
} > "$T/public-res/values/public.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res -S "$T/public-res" "${res_args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/app.apk"
# The app's own R is src/main/java/.../R.java.
rm -f "$T/generated-sources/r/com/bratetra/scheduler/R.java"
