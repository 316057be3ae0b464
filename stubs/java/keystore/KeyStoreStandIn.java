// Stand-in for the device's keystore, which Robolectric does not have: a plain security provider
// whose KeyStore keeps the keys in memory and whose AES KeyGenerator takes the app's
// KeyGenParameterSpec. Tests and the start install it; the app never does.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class KeyStoreStandIn extends Provider {

    private static final Map<String, Key> sKeys = new ConcurrentHashMap<>();

    private KeyStoreStandIn(String name) {
        super(name, "1.0", "In-memory stand-in for the device keystore");
        put("KeyStore." + name, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /**
     * Registers the provider under the given name (the app's keystore_name), last in line, so only
     * callers naming it get its AES generator. An earlier one of that name is replaced: each
     * Robolectric sandbox loads the Android classes, KeyGenParameterSpec among them, anew.
     */
    public static void install(String name) {
        Security.removeProvider(name);
        Security.addProvider(new KeyStoreStandIn(name));
        sKeys.clear();
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return sKeys.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            sKeys.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            sKeys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(sKeys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return sKeys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return sKeys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return sKeys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        // Like the device keystore, it has no file: loading only opens it.
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Makes a random AES key of the spec's size and keeps it under the spec's alias, as the device
     * keystore does.
     */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec mSpec;
        private SecureRandom mRandom = new SecureRandom();

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            mSpec = (KeyGenParameterSpec) params;
            if (random != null) {
                mRandom = random;
            }
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // The spec says -1 when no size was set; the device keystore then makes 128 bits.
            int bits = mSpec.getKeySize() > 0 ? mSpec.getKeySize() : 128;
            byte[] bytes = new byte[bits / 8];
            mRandom.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            sKeys.put(mSpec.getKeystoreAlias(), key);
            return key;
        }
    }
}
