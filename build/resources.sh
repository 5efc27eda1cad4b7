#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes beside the project's own,
# and compiles the app's resources with theirs into target/resources.ap_ and the R classes.
set -e
res= packages=
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    # Debian's aapt knows the platform's attributes up to API 29.
    rm -rf "$dir"/res/values-v3*
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    # androidx.cardview's R is part of the project's own sources.
    [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ] && packages="$packages:$package"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "${packages#:}"
