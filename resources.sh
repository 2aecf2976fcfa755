set -e
cd target
for a in aar/*.aar; do
 d=${a%.aar}
 unzip -qo $a -d $d
 unzip -qo $d/classes.jar -d classes
 [ ! -d $d/res ] || aapt2 compile --dir $d/res -o $d.zip
 p=$p:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt2 link --auto-add-overlay --manifest ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk aar/*.zip --extra-packages ${p#:} --java gen -o resources.ap_
javac -nowarn -d classes $(find gen -name '*.java')
