#!/usr/bin/env bash
# Links the app's resources with those of its AARs through Debian's aapt (R.java for the app and for each
# AAR package, and the resources.ap_ that Robolectric reads), and unpacks each AAR's classes.jar where javac
# and Surefire see it.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out/classes" "$out/aar-test-classes" "$out/generated-sources/r"
# each AAR copied by the dependency plugin is unpacked into a folder of its own
for kind in main test; do
  for file in "$out"/aars/$kind/*.aar; do
    [ -e "$file" ] || continue
    dir=${file%.aar}
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
  done
done
res_args=()
packages=()
for aar in "$out"/aars/main/*/; do
  # an AAR still built against the support library is moved to androidx (what Android's build calls jetifying)
  if [ -f "$aar/classes.jar" ] && [ "$(unzip -p "$aar/classes.jar" | grep -ca 'android/support/')" != 0 ]; then
    java -jar "$out"/tools/jarjar-*.jar process <(printf '%s\n' \
      'rule android.support.annotation.** androidx.annotation.@1' \
      'rule android.support.v4.view.ViewPager androidx.viewpager.widget.ViewPager' \
      'rule android.support.v4.view.** androidx.core.view.@1' \
      'rule android.support.v4.content.** androidx.core.content.@1' \
      'rule android.support.v4.widget.** androidx.core.widget.@1' \
      'rule android.support.v7.widget.RecyclerView androidx.recyclerview.widget.RecyclerView' \
      'rule android.support.design.widget.CoordinatorLayout androidx.coordinatorlayout.widget.CoordinatorLayout' \
      'rule android.support.design.widget.AppBarLayout** com.google.android.material.appbar.AppBarLayout@1') \
      "$aar/classes.jar" "$aar/classes.jar"
  fi
  [ -f "$aar/classes.jar" ] && (cd "$out/classes" && unzip -qo "$aar/classes.jar")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # aapt 1 takes ids in values only as <item type="id">
    { grep -rl '<id name=' "$aar/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$out"/aars/test/*/; do
  [ -f "$aar/classes.jar" ] && (cd "$out/aar-test-classes" && unzip -qo "$aar/classes.jar")
done
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$extra" -F "$out/resources.ap_"
