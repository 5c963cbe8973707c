// Stand-in for the device's VPN, a part of the host: Robolectric has no VPN, so this shadow of
// VpnService.Builder keeps what it is given and hands back one end of a pipe as the tunnel's end,
// or, as Android does, null while the app has no VPN permission (VpnService.prepare asks for it).
// It sends no traffic anywhere. Every run uses it (robolectric.properties, shadows=).
package host;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    @RealObject
    VpnService.Builder builder;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> disallowedApps = new ArrayList<>();
    public ParcelFileDescriptor tunnel;

    /**
     * Unlike Android, which throws on a malformed address or prefix length, this shadow records
     * whatever it is given.
     */
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    // Android refuses a package that it doesn't know.
    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        disallowedApps.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null)
            return null;
        tunnel = ParcelFileDescriptor.createPipe()[0];
        return tunnel;
    }
}
