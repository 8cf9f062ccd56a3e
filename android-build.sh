#!/bin/bash
# Run by Maven after it copied the AARs to target/aar: puts their classes on the class path
# (target/classes), links their resources and the app's with aapt2, compiles every R class and
# tells Robolectric where the linked resources are.
set -e
t=target
rm -rf $t/aar-res $t/r
mkdir -p $t/aar-res $t/r $t/classes $t/test-classes/com/android/tools
packages=()
inputs=()
for aar in $t/aar/*.aar; do
  dir=$t/aar-res/$(basename $aar .aar)
  unzip -qo $aar -d $dir
  unzip -qo $dir/classes.jar -d $t/classes
  if [ -d $dir/res ]; then
    aapt2 compile --dir $dir/res -o $dir.zip
    inputs+=($dir.zip)
    packages+=($(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | cut -d'"' -f2))
  fi
done
aapt2 compile --dir src/main/res -o $t/aar-res/app.zip
aapt2 link -o $t/app.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --java $t/r --auto-add-overlay \
  --stable-ids src/main/stable-ids.txt --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  "${inputs[@]}" -R $t/aar-res/app.zip
javac -nowarn -d $t/classes $(find $t/r -name '*.java')
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.games.yikegames
EOF
