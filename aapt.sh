#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar-files, puts its classes.jar on a class path
# (androidx.test's monitor on the test one), then links the app's resources with the AARs': writes R
# for the app and each AAR package that has an R.txt, target/resources.ap_, and Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
root=$PWD
mkdir -p target/classes target/test-classes
rm -rf target/aars
for file in target/aar-files/*.aar; do
	name=$(basename "$file" .aar)
	classes=target/classes
	[[ $name == androidx.test.* ]] && classes=target/test-classes
	mkdir -p "target/aars/$name"
	(cd "target/aars/$name" && unzip -qo "$root/$file")
	[ -f "target/aars/$name/classes.jar" ] && (cd "$classes" && unzip -qo "$root/target/aars/$name/classes.jar" -x 'META-INF/*')
done
args=() packages=()
for aar in target/aars/*/; do
	[ -d "$aar/res" ] && args+=(-S "$aar/res")
	if [ -f "$aar/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
	-I "$framework" --extra-packages "$extra" -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lanretro.norton.snap
PROPS
