#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aar-files*, puts their classes on the class
# path (target/classes, test ones in target/test-classes) and links the app's and the libraries'
# resources with aapt: R.java into target/generated-sources/r, the resource APK into target/app.ap_.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=${2:-target}
mkdir -p $t/aars $t/classes $t/test-classes $t/generated-sources/r
unpack() { # aar folder, classes folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$t/aars/$name
    [ -d "$dir" ] && continue
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    echo "$name" >> "$dir.$(basename "$2")"
  done
}
unpack $t/aar-files $t/classes
unpack $t/aar-files-test $t/test-classes

res=(-S src/main/res)
packages=()
for dir in $t/aars/*/; do
  dir=${dir%/}
  [ -f "$dir.classes" ] || continue
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name> nor format= on android: attrs, nor forward @id references.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -A src/main/assets \
  "${res[@]}" --extra-packages "$extra" -J $t/generated-sources/r -F $t/app.ap_
