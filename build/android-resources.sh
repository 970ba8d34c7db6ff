#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class paths, builds the
# resources apk with Debian's aapt (ids of the committed R.java kept through a generated public.xml),
# compiles the libraries' R classes and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="${1:-$base/target}"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes" "$t/aar" "$t/r-src" "$t/assets" "$t/test-manifest"

unpack() { # aar dir, classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); d="$t/aar/$name"
    if [ ! -e "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
      done
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
          -e '/<attr name="android:lStar"[^>]*\/>/d' {} +
      fi
      touch "$d/.done"
    fi
  done
}
unpack "$t/aars/main" "$t/classes"
unpack "$t/aars/test" "$t/test-classes"

# public.xml from the committed R.java: every id keeps its value
pub="$t/public-res"; mkdir -p "$pub/values"
awk '
  /public static final class/ { type=$5 }
  /public static int/ { n=$4; v=$6; sub(/;/, "", v); if (type=="style") gsub(/_/, ".", n);
    printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, n, v }
  BEGIN { print "<resources>" } END { print "</resources>" }' \
  "$base/src/main/java/com/rentador/android/R.java" > "$pub/values/public.xml"

res_args=(-S "$pub" -S "$base/src/main/res")
pkgs=()
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

# the test manifest adds the activity that ui-test-manifest would merge in
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="false"/>\n    </application>#' \
  "$base/src/main/AndroidManifest.xml" > "$t/test-manifest/AndroidManifest.xml"

rm -rf "$t/r-src"; mkdir -p "$t/r-src"
aapt package -f -m --auto-add-overlay -M "$t/test-manifest/AndroidManifest.xml" -I "$fw" "${res_args[@]}" \
  -A "$t/assets" -J "$t/r-src" --extra-packages "$extra" -F "$t/resources.ap_"

# aapt's app R must match the committed one
norm() { awk '/ class /{ for (i=1;i<NF;i++) if ($i=="class") type=$(i+1) }
  /int [A-Za-z0-9_]+ *= *0x/ { s=$0; sub(/.*static (final )?int /,"",s); gsub(/[ ;]/,"",s); split(s,a,"="); print type, a[1], a[2] }' "$1" | sort; }
comm -23 <(norm "$base/src/main/java/com/rentador/android/R.java") <(norm "$t/r-src/com/rentador/android/R.java") > "$t/r-diff.txt"
if [ -s "$t/r-diff.txt" ]; then
  echo "aapt's R differs from the committed R.java:"; cat "$t/r-diff.txt"; exit 1
fi
rm "$t/r-src/com/rentador/android/R.java"
find "$t/r-src" -name R.java > "$t/r-src.list"
javac -nowarn -d "$t/classes" @"$t/r-src.list"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$t/test-manifest/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.rentador.android
PROPS
