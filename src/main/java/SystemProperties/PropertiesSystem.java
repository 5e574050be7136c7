package SystemProperties;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Properties of the system the JVM is running on.
 */
public class PropertiesSystem {
    /**
     * Returns the hardware address of the first network interface that has one.
     * 
     * @return the address as hex pairs joined by '-', or "" when there is none
     */
    public static String getMacAddress() {
        try {
            Enumeration<NetworkInterface> o_NetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (o_NetworkInterfaces != null && o_NetworkInterfaces.hasMoreElements()) {
                byte[] o_Address = o_NetworkInterfaces.nextElement().getHardwareAddress();
                if (o_Address == null || o_Address.length == 0)
                    continue;

                StringBuilder o_StringBuilder = new StringBuilder();
                for (int intByte = 0; intByte < o_Address.length; intByte++) {
                    if (intByte > 0)
                        o_StringBuilder.append('-');
                    o_StringBuilder.append(String.format("%02X", o_Address[intByte]));
                } // for
                return o_StringBuilder.toString();
            } // while
        } catch (Exception o_Exception) {
        }
        return "";
    }
}
