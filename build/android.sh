#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class path, links the
# resources of the app and of the AARs with Debian's aapt into R classes and a resource package, and
# writes the test_config.properties through which Robolectric reads them.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
aars=$target/aars
classes=$target/classes
gen=$target/generated-sources/r
res=$target/aar-res
mkdir -p "$classes" "$gen" "$res" "$target/aar"

stamp=$target/android.stamp
newest=$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/build" "$base/pom.xml" -newer "$stamp" 2>/dev/null | head -1 || true)
if [ -f "$stamp" ] && [ -z "$newest" ] && [ -d "$gen/epic" ]; then exit 0; fi

dirs=() packages=()
for file in "$aars"/*.aar; do
  name=$(basename "$file" .aar) aar=$target/aar/$(basename "$file" .aar)
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    rm -rf "$res/$name"; cp -r "$aar/res" "$res/$name"
    # What Debian's aapt (Android 10) can't read in newer AAR resources.
    find "$res/$name" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
    find "$res/$name" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    find "$res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    find "$res/$name" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
      's{(<declare-styleable\b.*?</declare-styleable>)}{my $b=$1; $b =~ s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $b =~ s/<attr\s+format="[^"]*"\s+(name="android:)/<attr $1/g; $b}gse' {} +
    dirs+=("$res/$name")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
packages+=(com.valrorio.meridian androidx.media)

# Debian's aapt has no navigation resource type: the graphs are linked as xml resources and R gets a
# navigation class that names the same ids.
app=$target/app-res
rm -rf "$app" && cp -r "$base/src/main/res" "$app"
if [ -d "$app/navigation" ]; then mkdir -p "$app/xml" && mv "$app"/navigation/*.xml "$app/xml/" && rmdir "$app/navigation"; fi
grep -rl "@navigation/" "$app" | xargs -r sed -i 's|@navigation/|@xml/|g'

args=()
for d in "${dirs[@]}"; do args+=(-S "$d"); done
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$app" "${args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$gen" -F "$target/resources.ap_"
# androidx.core reads the android:lStar index of ColorStateListItem, an attribute that Android 10's
# framework lacks (its line is dropped above): it is given the index of the library's own lStar.
grep -rl "int ColorStateListItem_lStar = " "$gen" | xargs -r sed -i \
  's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

if [ -d "$base/src/main/res/navigation" ]; then
  for r in $(grep -rl "public final class R {" "$gen"); do
    fields=$(for f in "$base"/src/main/res/navigation/*.xml; do n=$(basename "$f" .xml); echo "        public static final int $n = xml.$n;"; done)
    python3 - "$r" "$fields" <<'PY'
import sys
p, fields = sys.argv[1], sys.argv[2]
s = open(p).read().rstrip()
s = s[:-1] + "    public static final class navigation {\n" + fields + "\n    }\n}\n"
open(p, "w").write(s)
PY
  done
fi

cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=epic.mychart.android.library
CFG
touch "$stamp"
