#!/usr/bin/env bash
# Build step that Maven runs in generate-sources (maven-antrun-plugin): the Kotlin sources less the
# files left out of the build, R classes and the resource package made by Debian's aapt, the native
# core stand-in built with gcc, and the Robolectric test config that points at the resources.
set -euo pipefail
base=$1 target=$2 framework=$3

# Kotlin sources: everything under src/main/java but the files named in the README as left out.
rm -rf "$target/kotlin-src" && mkdir -p "$target/kotlin-src"
(cd "$base/src/main/java" && find . -name '*.kt' ! -path './uniffi/reverse/*' ! -name 'Device.2.kt' \
  -exec cp --parents {} "$target/kotlin-src/" \;)

# Resources: ours plus those of every unpacked AAR; R.java for our package and each library's.
res_args=(-S "$base/src/main/res")
packages=()
rm -rf "$target/aar-res"
for aar in "$target"/aar/*/; do
  if [ -d "$aar/res" ]; then
    # aapt (v1) reads ids only in their <item type="id"> form.
    res="$target/aar-res/$(basename "$aar")" && mkdir -p "$res" && cp -r "$aar/res/." "$res/"
    find "$res" -path '*/values*/*.xml' -exec sed -i -e '/<attr name="android:lStar"/d' -e 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

# The native core stand-in (stubs/native), found by JNA through jna.library.path.
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -o "$target/native/libEztoVerifyCore.so" "$base/stubs/native/EztoVerifyCore.c" -lcrypto

# Robolectric reads this file to find the manifest and the resource package.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=io.landeza.verify.sdk
PROPS
