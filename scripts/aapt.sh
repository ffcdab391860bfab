#!/usr/bin/env bash
# Run by Maven (generate-sources) after copy-dependencies put the AARs into target/aar/{main,all}.
# Puts each AAR's classes into target/classes (test-only AARs: target/test-aar-classes, which
# surefire adds to its class path without scanning it for tests) and compiles
# the app's res with the androidx AARs' res into R classes and target/resources.ap_ (aapt).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"
res=()
pkgs=com.brirator.seaui
for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    d="$T/aar/x/$name"
    unzip -qo "$aar" -d "$d"
    out="$T/test-aar-classes"
    [ -e "$T/aar/main/$name.aar" ] && out="$T/classes"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    # Test-only AARs and Facebook's (classes only) stay out of aapt.
    [ "$out" = "$T/classes" ] || continue
    case "$name" in com.facebook.*) continue ;; esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # androidx.cardview keeps its hand-written R in src/main/java.
    if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then
        pkgs="$pkgs:$pkg"
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$pkgs" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
