#!/usr/bin/env bash
# Builds the resource APK and R (for com.share and every library package) with Debian's aapt v1, writes the
# kotlinx.android.synthetic accessors, and tells Robolectric where the manifest and resources are.
# Usage: aapt.sh <project root> <app target dir> <unpacked AARs dir>
set -e
root="$1"; target="$2"; aars="$3"
res=(-S "$root/src/main/res"); pkgs=()
for d in "$aars"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "${d%/}/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != com.share ] && pkgs+=("$p")
  fi
done
mkdir -p "$target/generated-sources/r" "$target/generated-sources/synthetic" "$target/test-classes/com/android/tools"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
java "$root/stubs/synthetic/Synthetics.java" "$root/src/main/res" "$target/generated-sources/synthetic" com.share
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.share
PROPS
