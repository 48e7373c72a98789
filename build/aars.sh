#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that the dependency plugin copied to
# TARGET/aar and TARGET/test-aar, puts their classes in TARGET/classes (main) and
# TARGET/test-aar/classes (tests), and compiles the app's resources with theirs using Debian's aapt,
# writing R.java for every package to TARGET/generated-sources/r and the binary resources to
# TARGET/resources.ap_ (read by Robolectric through test_config.properties).
set -euo pipefail
target=$1
res=()
packages=()
mkdir -p "$target/classes" "$target/test-aar/classes" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar "$target"/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  classes=$target/classes
  case "$aar" in "$target"/test-aar/*) classes=$target/test-aar/classes;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ "$classes" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$target/classes/META-INF" "$target/test-aar/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
