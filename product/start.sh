#!/bin/sh
# Starts the Operator Panel with the voice mail plug-in, as assembled by the
# build in product/target/operatorpanel. An argument names another PBX data
# file; OPERATORPANEL_WORKSPACE names the workspace that keeps the preferences.
dir=$(cd "$(dirname "$0")/target/operatorpanel" && pwd) || exit 1
workspace=${OPERATORPANEL_WORKSPACE:-$HOME/.operatorpanel/workspace}
exec java ${1:+"-Dpbx.data=$(realpath "$1")"} \
  -jar "$dir/plugins/org.eclipse.equinox.launcher.jar" \
  -install "$dir" -configuration "$dir/configuration" \
  -data "$workspace" -consoleLog -clean
