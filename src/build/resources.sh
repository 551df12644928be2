#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of every AAR (copied to target/aars) on the
# class path, compiles the app's and the support library's resources with aapt into R classes and
# target/res.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
for a in $(cd "$t/aars" && find * -name '*.aar'); do
	mkdir -p "$t/aar/$a"
	unzip -qo "$t/aars/$a" -d "$t/aar/$a"
	[ ! -f "$t/aar/$a/classes.jar" ] || unzip -qo "$t/aar/$a/classes.jar" -x 'META-INF/*' -d "$t/classes"
done
res() { echo "$t/aar/com/android/support/$1/28.0.0/$1-28.0.0.aar/res"; }
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
	-M src/main/AndroidManifest.xml -S src/main/res \
	-S "$(res appcompat-v7)" -S "$(res support-compat)" -S "$(res coordinatorlayout)" \
	--extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
	-I /usr/share/android-framework-res/framework-res.apk -F "$t/res.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.zenvoria.essc\n' \
	"$t/res.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
