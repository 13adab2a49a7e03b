#!/bin/bash
# Compiles src/main/res and the manifest with aapt into OUTDIR/resources.ap_ (R.java into
# OUTDIR/generated-r), then fails if any id differs from src/main/java/dalmelio/MusicShare/R.java.
# Run from the project root: bash src/main/build-resources.sh OUTDIR
set -e
export LC_ALL=C
OUT=${1:?usage: build-resources.sh OUTDIR}
R_SRC=src/main/java/dalmelio/MusicShare/R.java
mkdir -p "$OUT/generated-r"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res \
	-I /usr/share/android-framework-res/framework-res.apk \
	-F "$OUT/resources.ap_" -J "$OUT/generated-r"
# Print "class.name value" for every int of an R.java.
ids() { awk 'match($0, /class [a-z]+/) { c = substr($0, RSTART + 6, RLENGTH - 6) } match($0, /int [A-Za-z0-9_]+=0x[0-9a-fA-F]+/) { s = substr($0, RSTART + 4, RLENGTH - 4); split(s, p, "="); print c "." p[1], tolower(p[2]) }' "$1" | sort; }
DIFF=$(join -a 1 -e missing -o 0,1.2,2.2 <(ids "$OUT/generated-r/dalmelio/MusicShare/R.java") <(ids "$R_SRC") | awk '$2 != $3')
if [ -n "$DIFF" ]; then
	echo "Resource ids differing from $R_SRC (name built expected):"
	echo "$DIFF"
	exit 1
fi
echo "Resource ids match $R_SRC"
