#!/bin/sh
# Stand-in for the weekly-ad web service and its image server, which are outside this code: serves
# the sample data in stubs/data (JSON lists and plain placeholder page images) on localhost:8642,
# where the app's settings point. Stop it with Ctrl-C.
exec python3 -m http.server 8642 --bind 127.0.0.1 --directory "$(dirname "$0")/data"
