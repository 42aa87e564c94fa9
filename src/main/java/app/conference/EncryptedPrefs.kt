/*
 * Stores typed values in a named SharedPreferences file, either natively or, when encrypted is
 * true, as Base64 text of AES-CBC ciphertext of the value's string form. Encrypted reads check an
 * app-wide cache first, then decrypt from preferences and cache the plain string. Encrypted writes
 * update the cache before encrypting and saving. The AES key is derived with PBKDF2 using the
 * per-install UUID as salt, and the IV also comes from that UUID. Any exception in an encrypted
 * read or write is printed and swallowed, so reads fall back to the caller's default.
 */
package app.conference

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.security.spec.KeySpec
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import pl.elnobex.mkonferencja.MKApp

class EncryptedPrefs constructor(private val prefName: String, val encrypted: Boolean) {

    /**
     * All instances share this map, so entries are keyed as "prefName_key" to keep different
     * preference files apart.
     */
    private val cache: HashMap<String, String> by lazy { CacheMapProvider.invoke() }

    /**
     * The delegated property's private getter would also be called getPrefs and clash with the
     * public getPrefs() below, so it is renamed on the JVM.
     */
    @get:JvmName("lazyPrefs")
    private val prefs: SharedPreferences by lazy { MKApp.instance!!.getSharedPreferences(prefName, Context.MODE_PRIVATE) }

    private val iterationCount = 10

    /**
     * 128 bits, so PBKDF2 yields a 16-byte AES-128 key.
     */
    private val keyLength = 16 * 8

    private val cipherTransformation = "AES/CBC/PKCS5Padding"

    private val keyAlgorithm = "PBKDF2WithHmacSHA1"

    // The salt is the per-install UUID kept in the unencrypted "publicConfig" preferences.
    private val salt by lazy {
        var uuid = ""
        // Only encrypted instances need the UUID; the publicConfig instance is unencrypted, so
        // reading through it never touches its own salt or iv and cannot recurse.
        if (encrypted) {
            val ep = EncryptedPrefs("publicConfig", false)
            uuid = ep.getString2("uuid", "") ?: ""
            // Whichever of salt or iv runs first creates and stores the UUID; apply() updates the
            // in-memory preferences at once, so the other lazy reads the same value.
            if (uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString()
                ep.putString2("uuid", uuid)
            }
        }
        uuid
    }

    // The IV is the first 16 characters of the same per-install UUID.
    private val iv by lazy {
        var ivs = ""
        if (encrypted) {
            val ep = EncryptedPrefs("publicConfig", false)
            var iv = ep.getString2("uuid", "") ?: ""
            if (iv.isEmpty()) {
                iv = UUID.randomUUID().toString()
                ep.putString2("uuid", iv)
            }
            // A UUID string is 36 ASCII characters, so the first 16 give exactly 16 UTF-8 bytes,
            // the AES block size an IV must have.
            ivs = iv.substring(0, 16)
        }
        ivs
    }

    /**
     * A null value is cached as "", so a later cached read returns "" rather than the default.
     */
    private fun putCache(key: String, value: String?) {
        cache["${prefName}_${key}"] = value ?: ""
    }

    /**
     * Renamed for the same reason as prefs: the cache property's private getter would also be
     * getCache.
     */
    @JvmName("cacheMap")
    private fun getCache(): HashMap<String, String> {
        return cache
    }

    /**
     * Clears both the cache entry and the stored key, in either mode.
     */
    fun remove2(key: String) {
        getCache().remove("${prefName}_${key}")
        prefs.edit().remove(key).apply()
    }

    private fun getCachedValue(key: String, defaultValue: String?): String? {
        return getCache()["${prefName}_${key}"] ?: defaultValue
    }

    private fun hasCachedValue(key: String): Boolean {
        return getCache().containsKey("${prefName}_${key}")
    }

    /**
     * Encrypted values are stored as strings, so the default is turned into its string form for
     * comparison and lookup.
     */
    fun getBoolean2(key: String, defaultValue: Boolean): Boolean {
        if (encrypted) {
            val default = "${defaultValue}"
            if (hasCachedValue(key)) {
                return getCachedValue(key, default)!!.toBoolean()
            }

            return try {
                val enc = prefs.getString(key, default)
                // An absent key returns the default string itself, e.g. getBoolean2("x", false)
                // gets "false" back and returns false without decrypting.
                if (enc == default)
                    return defaultValue
                // Bad Base64, a wrong key or padding, or a non-string value stored under this key
                // all throw here and end in the catch, which returns the default.
                val deco = decrypt(enc, key).toBoolean()
                // Caching the plain text lets later reads skip key derivation and decryption.
                putCache(key, "${deco}")
                deco
            } catch (e: Exception) {
                e.printStackTrace()
                defaultValue
            }
        } else return prefs.getBoolean(key, defaultValue)
    }

    fun getInt2(key: String, defaultValue: Int): Int {
        if (encrypted) {
            val default = "${defaultValue}"
            if (hasCachedValue(key)) {
                // The cache holds the decimal string written by putInt2 or by an earlier decrypt.
                return getCachedValue(key, default)!!.toInt()
            }

            return try {
                val enc = prefs.getString(key, default)
                if (enc == default)
                    return defaultValue
                val deco = decrypt(enc, key)
                putCache(key, deco)
                deco.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                defaultValue
            }
        } else return prefs.getInt(key, defaultValue)
    }

    fun getLong2(key: String, defaultValue: Long): Long {
        if (encrypted) {
            val default = "${defaultValue}"
            if (hasCachedValue(key)) {
                return getCachedValue(key, default)!!.toLong()
            }

            return try {
                val enc = prefs.getString(key, default)
                if (enc == default)
                    return defaultValue
                val deco = decrypt(enc, key)
                putCache(key, deco)
                deco.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
                defaultValue
            }
        } else return prefs.getLong(key, defaultValue)
    }

    /**
     * Unlike the typed getters, a null default is allowed; with an absent key, getString returns
     * null, which equals the default, so null comes back.
     */
    fun getString2(key: String, defaultValue: String?): String? {
        if (encrypted) {
            if (hasCachedValue(key)) {
                // A value written as null was cached as "", so "" is returned here, not the
                // default.
                return getCachedValue(key, defaultValue)
            }

            return try {
                val enc = prefs.getString(key, defaultValue)
                if (enc == defaultValue)
                    return defaultValue
                val deco = decrypt(enc, key)
                putCache(key, deco)
                deco
            } catch (e: Exception) {
                e.printStackTrace()
                defaultValue
            }
        } else return prefs.getString(key, defaultValue) ?: defaultValue
    }

    fun putBoolean2(key: String, value: Boolean): EncryptedPrefs {
        if (encrypted) {
            // The cache is set before encrypting, so reads in this process see the new value even
            // if encryption or the write fails.
            putCache(key, "${value}")
            try {
                prefs.edit().putString(
                        key, encrypt("${value}", key)
                ).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else prefs.edit().putBoolean(key, value).apply()

        // Returning this allows put calls to be chained.
        return this
    }

    fun putInt2(key: String, value: Int): EncryptedPrefs {
        if (encrypted) {
            putCache(key, "${value}")
            try {
                prefs.edit().putString(
                        key, encrypt("${value}", key)
                ).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else prefs.edit().putInt(key, value).apply()

        return this
    }

    fun putLong2(key: String, value: Long): EncryptedPrefs {
        if (encrypted) {
            putCache(key, "${value}")
            try {
                prefs.edit().putString(
                        key, encrypt("${value}", key)
                ).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else prefs.edit().putLong(key, value).apply()

        return this
    }

    fun putString2(key: String, value: String?): EncryptedPrefs {
        if (encrypted) {
            // With a null value the cache gets "", and encrypt throws on value!!, so the catch
            // skips writing anything to preferences.
            putCache(key, value)
            try {
                prefs.edit().putString(
                        key, encrypt(value, key)
                ).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else prefs.edit().putString(key, value).apply()

        return this
    }

    // The names most callers use; each one delegates to the matching method above.
    fun getString(key: String, defaultValue: String?): String? = getString2(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = getBoolean2(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int = getInt2(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = getLong2(key, defaultValue)

    fun putString(key: String, value: String?): EncryptedPrefs = putString2(key, value)

    fun saveString(key: String, value: String?): EncryptedPrefs = putString2(key, value)

    fun put(key: String, value: String?): EncryptedPrefs = putString2(key, value)

    fun putBoolean(key: String, value: Boolean): EncryptedPrefs = putBoolean2(key, value)

    fun putInt(key: String, value: Int): EncryptedPrefs = putInt2(key, value)

    fun putLong(key: String, value: Long): EncryptedPrefs = putLong2(key, value)

    fun remove(key: String) = remove2(key)

    /** The underlying preference file, e.g. to check for a key or clear it. */
    fun getPrefs(): SharedPreferences = prefs

    /**
     * Each call derives the key again through PBKDF2. Example: "true" is 4 bytes, PKCS5 pads it to
     * one 16-byte block, and Base64 turns that into 24 characters plus the line break that
     * Base64.DEFAULT appends.
     */
    fun encrypt(value: String?, key: String): String {
        val start = System.currentTimeMillis()

        val keyBytes = deriveKey()
        val skeySpec = SecretKeySpec(keyBytes, "AES")
        val cipher = Cipher.getInstance(cipherTransformation)
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec,
               IvParameterSpec(iv.toByteArray(charset("UTF-8")))
        )

        val encrypted = cipher.doFinal(value!!.toByteArray(charset("UTF-8")))
        val encodedValue = Base64.encodeToString(encrypted, Base64.DEFAULT)

        return encodedValue
    }

    /**
     * Must mirror encrypt exactly: same Base64 flag, same derived key and same IV, otherwise
     * doFinal throws, typically a padding error.
     */
    fun decrypt(encodedValue: String?, key: String): String {
        val start = System.currentTimeMillis()

        val encrypt = Base64.decode(encodedValue, Base64.DEFAULT)
        val bKey = deriveKey()
        val key = SecretKeySpec(bKey, "AES")
        val cipher = Cipher.getInstance(cipherTransformation)
        cipher.init(Cipher.DECRYPT_MODE, key,
            IvParameterSpec(iv.toByteArray(charset("UTF-8")))
        )

        val decrypted = cipher.doFinal(encrypt)
        val decodedValue = String(decrypted, charset("UTF-8"))

        return decodedValue
    }


    /**
     * The same salt and parameters always give the same key for an install. On
     * InvalidKeySpecException or NoSuchAlgorithmException it returns an empty array; SecretKeySpec
     * rejects that, so encrypt and decrypt throw and the callers' catch blocks take over.
     */
    private fun deriveKey(): ByteArray {
        var encodedKey: ByteArray = ByteArray(0)
        try {
            val keyFactory: SecretKeyFactory = SecretKeyFactory.getInstance(keyAlgorithm)
            val keySpec: KeySpec = PBEKeySpec("PBKDF2_PASSWORD_PLACEHOLDER".toCharArray(), salt.toByteArray(charset("UTF-8")), iterationCount, keyLength)
            val keyTmp: SecretKey = keyFactory.generateSecret(keySpec)
            encodedKey = keyTmp.encoded
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return encodedKey
    }
}
