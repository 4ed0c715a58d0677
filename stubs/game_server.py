#!/usr/bin/env python3
"""Stand-in for the game's server, for running the app on this machine.

It serves what GameUpdateCallback reads: /config.json ({"nativeVersion", "md5", "url", "apk"}), the game
core zip at /game.zip (built from the game folder it is given, with index.html at its top, and
announced with its real md5 unless --md5 says otherwise), and the client APK at /client.apk.
"""
import argparse
import hashlib
import io
import json
import os
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def zip_folder(folder):
    data = io.BytesIO()
    with zipfile.ZipFile(data, 'w', zipfile.ZIP_DEFLATED) as zf:
        for root, _, files in os.walk(folder):
            for name in sorted(files):
                path = os.path.join(root, name)
                zf.write(path, os.path.relpath(path, folder))
    return data.getvalue()


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=8090)
    parser.add_argument('--game', default=os.path.join(here, '..', 'src', 'main', 'assets', 'game'),
                        help='folder of the game core to serve as the zip')
    parser.add_argument('--native-version', type=int, default=1,
                        help='above 1, the app offers the client APK')
    parser.add_argument('--apk', help='file served as the client APK')
    parser.add_argument('--md5', help='md5 to announce instead of the zip\'s own')
    args = parser.parse_args()

    game_zip = zip_folder(args.game)
    md5 = args.md5 or hashlib.md5(game_zip).hexdigest()
    apk = open(args.apk, 'rb').read() if args.apk else b''

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            base = 'http://%s' % self.headers.get('Host', 'localhost:%d' % args.port)
            if self.path == '/config.json':
                body = json.dumps({'nativeVersion': args.native_version, 'md5': md5,
                                   'url': base + '/game.zip', 'apk': base + '/client.apk'}).encode()
                self.reply(body, 'application/json')
            elif self.path == '/game.zip':
                self.reply(game_zip, 'application/zip')
            elif self.path == '/client.apk' and args.apk:
                self.reply(apk, 'application/vnd.android.package-archive')
            else:
                self.send_error(404)

        def reply(self, body, kind):
            self.send_response(200)
            self.send_header('Content-Type', kind)
            self.send_header('Content-Length', str(len(body)))
            self.end_headers()
            self.wfile.write(body)

    server = ThreadingHTTPServer(('localhost', args.port), Handler)
    print('game server stand-in on port %d: md5 %s, nativeVersion %d' % (args.port, md5, args.native_version),
          flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
