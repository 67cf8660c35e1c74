#!/usr/bin/env bash
# 由 pom.xml 在 generate-sources 阶段调用：解包 target/aars 里的 AAR（classes.jar 进 target/classes），
# 用 aapt 生成 R.java 和资源包，并写出 Robolectric 读取的 test_config.properties。
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/assets" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for f in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$f" .aar)"
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # support 库只为 Glide 的编译与类加载，不需要它们的资源
    case "$pkg" in android.support.*) continue;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # androidx.core 1.7+ 声明了框架资源里没有的 android:lStar（API 31）；旧版 aapt 不认 <id> 标签
        find "$d/res" -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"\/>/d' -e 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
        pkgs+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    ${extra:+--extra-packages "$extra"} -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.ys.hbj
EOF
