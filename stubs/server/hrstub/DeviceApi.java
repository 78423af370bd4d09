// The backend stand-in's endpoints for site devices and cameras (jobs 16, 17).
package hrstub;

class DeviceApi {
    static void routes(StubServer s) {
    }
}
