#!/usr/bin/env bash
# Compiles the app the way Maven cannot by itself: aapt for the resources and R classes, the
# Kotlin compiler with the Android Extensions plugin, then javac. Run by Maven (pom.xml):
#   build/compile.sh main   resources, R, main sources and stubs/libs into target/classes
#   build/compile.sh test   src/test into target/test-classes, and the stand-in's certificate
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=${TARGET:-$ROOT/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.fenlevan.scorpionapp
# R packages of the project's own code beside the app's
OWN_PACKAGES=com.melratec.installer:com.melratec.utils:com.fenlevan.melratec.crashdetection:com.melratec.scorpionapp.safeandsound

kotlinc() {
  java -Xmx3g -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn \
    -no-stdlib -no-reflect -jvm-target 17 -nowarn "$@"
}

if [ "$1" = main ]; then
  # Every AAR unpacked once, and its classes extracted into target/classes
  mkdir -p "$T/classes" "$T/aars"
  for file in "$T"/aar-files/*.aar; do
    aar=$T/aars/$(basename "$file" .aar)
    if [ ! -f "$aar/.unpacked" ]; then
      rm -rf "$aar"; mkdir -p "$aar"; unzip -qo "$file" -d "$aar"
      # aapt v1 reads ids declared as <item type="id">, not as <id>
      find "$aar/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
      # META-INF keeps the .kotlin_module files that Kotlin needs for the libraries' extensions
      if [ -f "$aar/classes.jar" ]; then unzip -qo "$aar/classes.jar" -d "$T/classes"; fi
      touch "$aar/.unpacked"
    fi
  done

  # One aapt run: the resource package and every R class
  RES_ARGS=(); EXTRA=$OWN_PACKAGES
  for aar in "$T"/aars/*/; do
    [ -f "$aar/AndroidManifest.xml" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    # The old support library (under material-calendarview) repeats androidx's attributes: its
    # classes are enough
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && [[ $pkg != android.support.* ]]; then
      RES_ARGS+=(-S "$aar/res")
      # src/main/java/androidx/cardview/R.java is the project's own and keeps its numbers
      [ "$pkg" != androidx.cardview ] && EXTRA=$EXTRA:$pkg
    fi
  done
  # The app's assets with the AARs' (the iconify font), merged as the Android build does
  rm -rf "$T/assets"; mkdir -p "$T/assets"
  for aar in "$T"/aars/*/; do [ -d "$aar/assets" ] && cp -r "$aar/assets/." "$T/assets/"; done
  cp -r src/main/assets/. "$T/assets/"
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    -A "$T/assets" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$EXTRA"

  # Robolectric reads the aapt-made resources from here
  mkdir -p "$T/test-classes/com/android/tools"
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=$APP_PACKAGE
PROPS

  # The R classes, BuildConfig and the project's own androidx.cardview.R first: they need nothing
  # else, and the Kotlin compiler reads them best as classes
  { find "$T/generated-sources/r" -name '*.java'; echo src/main/java/com/fenlevan/scorpionapp/BuildConfig.java
    echo src/main/java/androidx/cardview/R.java; } > "$T/java-first.txt"
  javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/java-first.txt"

  # Sources: all of src/main/java and stubs/libs but what build/not-yet-built.txt names
  { grep -v '^\s*#' build/not-yet-built.txt || true; } | sed '/^\s*$/d' | sed 's|^|src/main/java/|' > "$T/excluded.txt"
  find src/main/java stubs/libs -name '*.kt' -o -name '*.java' | sort | grep -v -F -f "$T/excluded.txt" \
    | grep -v -x -F -f "$T/java-first.txt" > "$T/sources.txt" || true
  CP=$(cat "$T/classpath-main.txt")
  # The Kotlin compiler misreads classes in its own output folder: it writes to another, copied after
  rm -rf "$T/kotlin-classes"
  kotlinc -d "$T/kotlin-classes" -cp "$T/classes:$CP" \
    -Xplugin="$T/kotlinc/kotlin-android-extensions-1.7.22.jar" \
    -P "plugin:org.jetbrains.kotlin.android:package=$APP_PACKAGE" \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$ROOT/src/main/res" \
    $(cat "$T/sources.txt")
  cp -r "$T/kotlin-classes/." "$T/classes/"
  grep '\.java$' "$T/sources.txt" > "$T/java-sources.txt" || true
  if [ -s "$T/java-sources.txt" ]; then
    javac -nowarn -encoding UTF-8 -d "$T/classes" -cp "$T/classes:$CP" @"$T/java-sources.txt"
  fi
  # The native chaskey library (ui/settings/softkey/Chaskey.kt) for this machine: tests find it
  # through -Djava.library.path=target/native
  JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  mkdir -p "$T/native"
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" src/main/c/chaskey.c -o "$T/native/libchaskey.so"
else
  bash stubs/server/cert.sh
  mkdir -p "$T/test-classes"
  find src/test stubs/host -name '*.kt' -o -name '*.java' > "$T/test-sources.txt"
  # test-parameter-injector (brought by Robolectric) carries a module file this compiler can't read
  CP=$(tr ':' '\n' < "$T/classpath.txt" | grep -v test-parameter-injector | paste -sd:)
  if [ -s "$T/test-sources.txt" ]; then
    rm -rf "$T/kotlin-test-classes"
    kotlinc -d "$T/kotlin-test-classes" -cp "$T/classes:$CP" $(cat "$T/test-sources.txt")
    cp -r "$T/kotlin-test-classes/." "$T/test-classes/"
  fi
  if [ -d src/test/resources ]; then cp -r src/test/resources/. "$T/test-classes/"; fi
fi
