#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks the AARs that maven-dependency-plugin copied to
# target/aar/<main|test>, puts their classes on the class path (target/classes or
# target/test-classes) and, for main, makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
scope=$1
target=target
classes=$target/classes
[ "$scope" = test ] && classes=$target/test-classes
mkdir -p "$classes"

res_args=()
packages=()
for aar in "$target/aar/$scope"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name="..."/> in values.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

[ "$scope" = main ] || exit 0
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" 1>&2
