/*
 * A JCA provider registered as "AndroidKeyStore" that serves KeyStore and AES KeyGenerator lookups
 * from one in-memory map in the companion object. A key generated from a spec that carries an
 * alias is stored under that alias, so a later KeyStore getKey with the same alias returns it.
 * Certificates and passwords are ignored, and store and load persist nothing, so keys last only as
 * long as the JVM. install has to run before the first lookup of the provider.
 */
package com.rentador.android.testing

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Robolectric has no Android keystore; the token store's MasterKeys and Tink ask for one. This JCA
 * provider named "AndroidKeyStore" keeps AES keys in memory so the app's real encrypted preferences run.
 * [AppTestRunner] installs it outside Robolectric's sandbox, before the application is created.
 */
class FakeAndroidKeyStore : Provider("AndroidKeyStore", 1.0, "In-memory Android keystore for tests") {
    /**
     * A Provider maps "type.algorithm" to a class name that JCA creates by reflection, so both
     * SPIs are nested classes with no-argument constructors.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored; an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        /**
         * No certificates are ever held, since only secret keys are stored.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Reports the time of the call, not when the key was stored.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            // A key that is not a SecretKey fails the cast with ClassCastException.
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
            // Raw key bytes are always taken as AES.
            keys[alias] = SecretKeySpec(key, "AES")
        }
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = Unit
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Enumerates a copy of the aliases, so later changes to the map do not affect it.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = alias in keys
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = alias in keys
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        /**
         * Nothing is read from the stream. install calls this only because a KeyStore must be
         * loaded before use.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class AesGenerator : KeyGeneratorSpi() {
        /**
         * Stays null unless a spec set it, and then the generated key is not stored.
         */
        private var alias: String? = null
        private var bits = 256

        override fun engineInit(random: SecureRandom?) = Unit
        /**
         * Only a spec's alias and size are read; the random source is ignored.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // The spec is Android's KeyGenParameterSpec of the test's sandbox: read through reflection,
            // since this provider lives outside the sandbox.
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            // A non-positive key size from the spec falls back to 256 bits.
            bits = (params.javaClass.getMethod("getKeySize").invoke(params) as Int).takeIf { it > 0 } ?: 256
        }
        /**
         * Sets only the size; any alias from an earlier spec init is kept.
         */
        override fun engineInit(keysize: Int, random: SecureRandom?) { bits = keysize }
        override fun engineGenerateKey(): SecretKey {
            // The key length is bits / 8 bytes: 256 gives 32 bytes, 128 gives 16.
            val key = SecretKeySpec(ByteArray(bits / 8).also { SecureRandom().nextBytes(it) }, "AES")
            // A second key generated under the same alias replaces the first.
            alias?.let { keys[it] = key }
            return key
        }
    }

    companion object {
        /**
         * Shared by every Store and AesGenerator instance. This is a plain map with no locking.
         */
        private val keys = mutableMapOf<String, SecretKey>()

        fun install() {
            // The check keeps the provider from being added twice.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(FakeAndroidKeyStore())
            // Loads the store once so that a first caller finds it ready; loading has no effect on
            // the stored keys.
            KeyStore.getInstance("AndroidKeyStore").load(null)
        }
    }
}
