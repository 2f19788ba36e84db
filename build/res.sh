#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks each aar that
# dependency:copy-dependencies put in target/aars (its classes into target/classes, or
# target/test-classes for androidx.test), mends the three forms Debian's aapt (API 29) can't
# read, and runs aapt once over the app's res and every library's res. It writes R for
# tw.com.galberia.mymoneylog and tw.com.galberia.publib, an R for each library from its own
# R.txt with the app's ids, and target/resources.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; U=$T/aar; GEN=$T/generated-sources/aapt
rm -rf "$U" "$GEN" "$T/r"; mkdir -p "$U" "$GEN" "$T/r" "$T/classes" "$T/test-classes"
RES_ARGS=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d=$U/$n; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  out=$T/classes; case $n in androidx.test*) out=$T/test-classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  rm -rf "$out/META-INF"
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e \
      's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" --output-text-symbols "$T/r" -F "$T/resources.ap_" \
  --extra-packages tw.com.galberia.publib

# Each library's R: its own symbols (R.txt) with the ids aapt gave them in the app.
for d in "$U"/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -f "$GEN/${pkg//.//}/R.java" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; $1 = $2 = $3 = ""; v[k] = substr($0, 4); next }
    { k = $2 " " $3; if (k in v) { if (!($2 in seen)) { seen[$2]; order[++n] = $2 }
        body[$2] = body[$2] "    public static " $1 " " $3 " = " v[k] ";\n" } }
    END { print "package " pkg ";\npublic final class R {"
      for (i = 1; i <= n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
      print "}" }' "$T/r/R.txt" "$d/R.txt" > "$GEN/${pkg//.//}/R.java"
done
