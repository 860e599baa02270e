#!/usr/bin/env bash
# Fills target/compile-src with links to every file of src/main/java that is not on
# not-compiled.txt (one path a line, then its reason), so that kotlinc and javac compile
# only those. Run by exec-maven-plugin in generate-sources.
set -euo pipefail
BASEDIR=${1:-$(pwd)}
OUT="$BASEDIR/target/compile-src"
rm -rf "$OUT"; mkdir -p "$OUT"
skip=$(mktemp)
# NOT_COMPILED_LIST names another list (e.g. /dev/null to try compiling every file)
{ grep -v '^#' "${NOT_COMPILED_LIST:-$BASEDIR/not-compiled.txt}" || true; } | awk 'NF {print $1}' | sort -u > "$skip"
n=0; left=0
while IFS= read -r f; do
  if grep -qxF "$f" "$skip"; then left=$((left+1)); continue; fi
  mkdir -p "$OUT/$(dirname "${f#src/main/java/}")"
  ln -s "$BASEDIR/$f" "$OUT/${f#src/main/java/}"
  n=$((n+1))
done < <(cd "$BASEDIR" && find src/main/java -type f \( -name '*.java' -o -name '*.kt' \) | sort)
rm -f "$skip"
echo "link-sources: $n files compiled, $left on not-compiled.txt"
