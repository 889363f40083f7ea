#!/usr/bin/env bash
# Unpacks each AAR copied to TARGET/aar: the whole AAR to TARGET/aars/NAME (res, R.txt, manifest) and its
# classes.jar and libs/*.jar into TARGET/classes. Resource patches make aapt2-era res readable by aapt v1.
set -e
t="$1"; cd "$t"; mkdir -p aars classes
for a in aar/*.aar; do
  n=$(basename "$a" .aar); d="aars/$n"
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" -d classes -x 'META-INF/*' || [ $? -eq 11 ]; }; done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"( */)?>(</id>)?#<item type="id" name="\1"/>#g' {} +
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g' {} +
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr $1#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  touch "$d/.done"
done
