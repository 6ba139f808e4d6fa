-- Configuration of the XMPP server stand-in: Debian's prosody, for the app's domain
-- (PreferenceConstants.SERVER) on 127.0.0.1:5222, with a group-chat component. stubs/servers
-- starts it with PROSODY_RUN pointing at stubs/run. Plain sockets, as on a test host.
local run = os.getenv("PROSODY_RUN")
run_as_root = true
certificates = run .. "/certs"
pidfile = run .. "/prosody.pid"
data_path = run .. "/prosody"
log = { info = run .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }
modules_enabled = { "disco"; "roster"; "saslauth"; "ping"; "posix" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "xmpp.example"

Component "conference.xmpp.example" "muc"
