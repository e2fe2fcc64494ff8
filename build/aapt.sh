#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven copies the AARs to target/aar/main and target/aar/test
# but puts none on a class path: this unpacks each one's classes.jar into target/classes (or
# target/test-classes), then Debian's aapt makes R for the app and every AAR package, and
# target/resources.ap_, which Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=()
packages=()
for dir in main test; do
	classes=$t/classes
	[ "$dir" = test ] && classes=$t/test-classes
	mkdir -p "$classes"
	for aar in "$t/aar/$dir"/*.aar; do
		[ -e "$aar" ] || continue
		out="${aar%.aar}"
		rm -rf "$out"
		unzip -qo "$aar" -d "$out"
		[ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$classes"
		[ "$dir" = main ] || continue
		[ -d "$out/res" ] && res+=(-S "$out/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
	done
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	--auto-add-overlay --extra-packages "$extra" \
	-I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
