#!/bin/sh
# Run by Maven in generate-sources: unpacks the AndroidX/Material AARs copied to target/aars into
# target/classes, links the app's resources with theirs through aapt (writing every R class), and
# writes the file through which Robolectric finds the manifest and the linked resources.
set -e
base=$(pwd)
target="$base/target"
aars="$target/aars"
classes="$target/classes"
gen="$target/generated-sources/r"
mkdir -p "$classes" "$gen" "$target/test-classes/com/android/tools" "$aars/x"

res_args=""
packages="com.lansavio.push"
for f in "$aars"/*.aar "$aars"/*.jar; do
  name=$(basename "$f")
  dir="$aars/x/$name"
  if [ "${f%.aar}" != "$f" ]; then
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && (cd "$dir" && jar xf "$f")
    fi
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
      res_args="$res_args -S $dir/res"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
  else
    (cd "$classes" && jar xf "$f")
  fi
done
rm -rf "$classes/META-INF"

# androidx.test:monitor comes with Robolectric as an AAR that Maven leaves off the test class path.
for f in "$aars"/test/*.aar; do
  dir="$aars/x/test-$(basename "$f")"
  mkdir -p "$dir" && (cd "$dir" && jar xf "$f")
  (cd "$target/test-classes" && jar xf "$dir/classes.jar")
done

aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res_args \
  --auto-add-overlay --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.alberix.ManupatraAndroid
PROPS
