#!/usr/bin/env bash
# Compiles Android resources with Debian's aapt (v1) for Maven + Robolectric.
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has
# copied every AAR (transitive ones too) into target/aar/main/ or target/aar/test/.
# 1. puts each AAR's classes.jar (and libs/*.jar) on the class path by unzipping it into
#    target/classes (main) or target/test-classes (test-only AARs such as androidx.test:monitor);
# 2. links app res + all AAR res into target/resources.ap_ and writes R.java for every
#    library package (--extra-packages) into target/generated-sources/r;
# 3. checks that the committed app R.java agrees with the ids aapt assigned.
set -euo pipefail
BASEDIR=${1:-$(pwd)}
T="$BASEDIR/target"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASEDIR/src/main/AndroidManifest.xml" | head -1)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# dependency:copy-dependencies put the .aar files in target/aar/{main,test}/; unzip each.
# (aar/test holds every scope: keep there only what aar/main lacks, e.g. androidx.test:monitor)
for scope in main test; do
  for a in "$T/aar/$scope"/*.aar; do
    [ -f "$a" ] || continue
    if [ "$scope" = test ] && [ -f "$T/aar/main/${a##*/}" ]; then rm -f "$a"; continue; fi
    d="${a%.aar}"
    [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; }
  done
done

mkdir -p "$T/classes" "$T/test-classes"
for scope in main test; do
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for d in "$T/aar/$scope"/*/; do
    [ -d "$d" ] || continue
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
  done
done

# SmartRefreshLayout's classes still name the old support library: point them at AndroidX.
python3 "$BASEDIR/tools/jetify.py" "$T/classes/com/scwang"

# Library res were compiled by AAPT2 for a newer framework: rewrite them for aapt v1 (see
# fix-aar-res.py), once per unpack (stamp file).
FW_ATTRS="$T/framework-attrs.txt"
[ -s "$FW_ATTRS" ] || aapt dump resources "$FRAMEWORK" | sed -n 's|.*spec resource 0x0101[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*|\1|p' | sort -u > "$FW_ATTRS"
TO_FIX=()
for d in "$T/aar/main"/*/; do
  [ -d "$d/res" ] && [ ! -f "$d/.res-fixed" ] && TO_FIX+=("$d/res") && touch "$d/.res-fixed"
done
[ ${#TO_FIX[@]} -eq 0 ] || python3 "$BASEDIR/tools/fix-aar-res.py" "$FW_ATTRS" "${TO_FIX[@]}"

RES_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=()
for d in "$T/aar/main"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)

# public.xml generated from the committed app R.java pins the app's ids (aapt v1 honours it).
APP_R_REL="${APP_PKG//.//}/R.java"
PUBLIC_RES="$T/public-res"
rm -rf "$PUBLIC_RES"
if [ -f "$BASEDIR/src/main/java/$APP_R_REL" ]; then
  mkdir -p "$PUBLIC_RES/values"
  python3 "$BASEDIR/tools/gen-public.py" "$BASEDIR/src/main/java/$APP_R_REL" "$BASEDIR/src/main/res" "$PUBLIC_RES/values/public.xml"
  RES_ARGS=(-S "$PUBLIC_RES" "${RES_ARGS[@]}")
fi

GEN="$T/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  $( [ -d "$BASEDIR/src/main/assets" ] && echo -A "$BASEDIR/src/main/assets" ) \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/resources.ap_"

# The app's R.java is committed (src/main/java): compare and drop the generated one.
if [ -f "$BASEDIR/src/main/java/$APP_R_REL" ]; then
  python3 - "$BASEDIR/src/main/java/$APP_R_REL" "$GEN/$APP_R_REL" <<'PY'
import re, sys
def ids(path):
    out, cur = {}, None
    for line in open(path):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m: cur = m.group(1); continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+);', line)
        if m and cur and cur != 'styleable': out[(cur, m.group(1))] = int(m.group(2), 0)
    return out
committed, generated = ids(sys.argv[1]), ids(sys.argv[2])
bad = [(k, v, generated.get(k)) for k, v in committed.items() if k in generated and generated[k] != v]
for k, v, g in bad[:50]:
    print(f"R mismatch {k[0]}.{k[1]}: committed {hex(v)} aapt {hex(g) if g is not None else 'missing'}", file=sys.stderr)
if bad: sys.exit(f"{len(bad)} of {len(committed)} committed R ids differ from the resource table")
print(f"committed R.java agrees with resources.ap_ ({len([k for k in committed if k in generated])} of {len(committed)} ids defined)")
PY
  rm -f "$GEN/$APP_R_REL"
fi
echo "aapt: linked $(( ${#RES_ARGS[@]} / 2 )) res dirs; R for ${#PKGS[@]} library packages"
