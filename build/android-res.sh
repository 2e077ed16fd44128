#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies (classes onto the class path, res
# into aapt), then makes R and the resource apk with Debian's aapt, and tells Robolectric where they are.
#   $1 project dir   $2 build dir   $3 framework-res.apk
set -euo pipefail
base=$1; out=$2; framework=$3
classes=$out/classes; testclasses=$out/test-aar-classes; unpacked=$out/aars/unpacked
mkdir -p "$classes" "$testclasses" "$unpacked" "$out/generated-sources/r" "$out/test-classes"
res_args=(); packages=()
for kind in main test; do
  [ -d "$out/aars/$kind" ] || continue
  for aar in "$out/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    # the test folder also holds the main AARs: only the test-only ones go to the test class path
    [ $kind = test ] && [ -e "$out/aars/main/$(basename "$aar")" ] && continue
    dir=$unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    dest=$classes; [ $kind = test ] && dest=$testclasses
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    done
    [ $kind = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.briteria.shop
PROPS
