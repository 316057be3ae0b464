#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes where javac and the tests see them, and
# runs Debian's aapt over the app's and the libraries' resources: R for every package and the
# resource package (with the manifest) that Robolectric reads through test_config.properties.
set -euo pipefail
build=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
package=com.evremex.systems.rentcafe.resident.alfuttaim

mkdir -p "$build/aar" "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r"
res_args=() assets_args=() packages=()
for aar in "$build"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$build/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        # aapt 1 rejects <id name="x"/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
        # androidx.test:monitor is for the tests only.
        target=$build/classes
        case $name in monitor-*) target=$build/test-classes ;; esac
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$target" -x 'META-INF/*'
        done
        touch "$dir"
    fi
    case $name in monitor-*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    [ -d "$dir/assets" ] && assets_args+=(-A "$dir/assets")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" "${assets_args[@]}" \
    -I "$framework" -J "$build/generated-sources/r" --extra-packages "$extra" \
    -F "$build/resources.ap_"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=$package
PROPS
