#include <jni.h>
#include <minizip/unzip.h>
#include <openssl/evp.h>

#include <cerrno>
#include <cstdlib>
#include <cstring>
#include <fstream>
#include <iterator>
#include <string>

#include <dirent.h>
#include <sys/stat.h>
#include <unistd.h>

// Bundles live under <rootDir>/hotupdate: current/ (marked good), new/ (on trial), prepared/
// (unpacked, waiting for the next setup), and the files binary_id and tries.
static std::string rootDir, binaryId;
static int maxRetires = 0;

static std::string hot(const char *name) { return rootDir + "/hotupdate" + name; }

static bool exists(const std::string &path) {
  struct stat st;
  return stat(path.c_str(), &st) == 0;
}

static bool readFile(const std::string &path, std::string &out) {
  std::ifstream in(path, std::ios::binary);
  out.assign(std::istreambuf_iterator<char>(in), std::istreambuf_iterator<char>());
  return in.good();
}

static bool writeFile(const std::string &path, const std::string &data) {
  std::ofstream out(path, std::ios::binary | std::ios::trunc);
  out << data;
  out.close();
  return !out.fail();
}

static bool makeDirs(const std::string &path) {
  for (size_t i = 1; i <= path.size(); i++) {
    if ((i == path.size() || path[i] == '/') && mkdir(path.substr(0, i).c_str(), 0700) != 0 && errno != EEXIST) {
      return false;
    }
  }
  return true;
}

static void removeAll(const std::string &path) {
  if (DIR *dir = opendir(path.c_str())) {
    while (dirent *entry = readdir(dir)) {
      if (strcmp(entry->d_name, ".") != 0 && strcmp(entry->d_name, "..") != 0) {
        removeAll(path + "/" + entry->d_name);
      }
    }
    closedir(dir);
    rmdir(path.c_str());
  } else {
    unlink(path.c_str());
  }
}

static bool move(const char *from, const char *to) {
  removeAll(hot(to));
  return rename(hot(from).c_str(), hot(to).c_str()) == 0;
}

static std::string setup() {
  std::string oldId, tries, result;
  if (!makeDirs(hot(""))) {
    return "error: cannot create " + hot("");
  }
  if (readFile(hot("/binary_id"), oldId) && oldId != binaryId) {
    for (const char *name : {"/current", "/new", "/prepared", "/tries"}) {
      removeAll(hot(name));
    }
    result = "info: binary changed from " + oldId + ", all bundles dropped";
  }
  if (oldId != binaryId && !writeFile(hot("/binary_id"), binaryId)) {
    return "error: cannot write " + hot("/binary_id");
  }
  if (exists(hot("/prepared")) && (!move("/prepared", "/new") || !writeFile(hot("/tries"), "0"))) {
    return "error: cannot move the prepared bundle to " + hot("/new");
  }
  if (!exists(hot("/new"))) {
    return result;
  }
  int count = (readFile(hot("/tries"), tries) ? atoi(tries.c_str()) : 0) + 1;
  if (count > maxRetires) {
    removeAll(hot("/new"));
    removeAll(hot("/tries"));
    return "warning: new bundle dropped after " + std::to_string(maxRetires) + " unmarked starts";
  }
  if (!writeFile(hot("/tries"), std::to_string(count))) {
    return "error: cannot write " + hot("/tries");
  }
  return "info: trying new bundle, start " + std::to_string(count) + " of " + std::to_string(maxRetires);
}

static std::string markNewBundle(bool good) {
  if (!exists(hot("/new"))) {
    return "warning: no new bundle to mark";
  }
  removeAll(hot("/tries"));
  if (!good) {
    removeAll(hot("/new"));
    return "info: new bundle dropped";
  }
  return move("/new", "/current") ? "info: new bundle marked good" : "error: cannot move the new bundle to " + hot("/current");
}

// Unpacks the entries and the folders of a zip into dir; answers what failed, or "".
static std::string unzip(const std::string &zipLocation, const std::string &dir) {
  unzFile zip = unzOpen(zipLocation.c_str());
  if (!zip) {
    return "cannot read " + zipLocation + " as a zip";
  }
  std::string error;
  for (int status = unzGoToFirstFile(zip); status == UNZ_OK && error.empty(); status = unzGoToNextFile(zip)) {
    char name[4096];
    unz_file_info info;
    unzGetCurrentFileInfo(zip, &info, name, sizeof name, nullptr, 0, nullptr, 0);
    std::string path = dir + "/" + name, out(info.uncompressed_size, '\0');
    bool folder = path.back() == '/';
    if (!makeDirs(path.substr(0, path.rfind('/')))) {
      error = "cannot create the folder of " + path;
    } else if (!folder && (unzOpenCurrentFile(zip) != UNZ_OK
        || unzReadCurrentFile(zip, &out[0], out.size()) != (int) out.size() || unzCloseCurrentFile(zip) != UNZ_OK)) {
      error = "cannot unpack " + path;
    } else if (!folder && !writeFile(path, out)) {
      error = "cannot write " + path;
    }
  }
  unzClose(zip);
  return error;
}

static std::string prepareNewBundle(const std::string &zipLocation) {
  std::string dir = hot("/prepared"), error;
  removeAll(dir);
  if ((error = unzip(zipLocation, dir)).empty() && !exists(dir + "/index.android.bundle")) {
    error = "no index.android.bundle in " + zipLocation;
  }
  if (!error.empty()) {
    removeAll(dir);
    return "error: " + error;
  }
  return "info: prepared the bundle of " + zipLocation;
}

// ChaCha20 (RFC 8439) with the 32 bytes that the binary id's hex digits spell as key, a random
// nonce and the block counter from 1; base64 of the nonce followed by the ciphertext.
static std::string encryptRequest(const std::string &text) {
  unsigned char iv[16] = {1}, key[32] = {};
  std::ifstream urandom("/dev/urandom", std::ios::binary);
  if (!urandom.read((char *) iv + 4, 12)) {
    return "";
  }
  for (size_t i = 0; i < 32 && 2 * i + 2 <= binaryId.size(); i++) {
    key[i] = strtoul(binaryId.substr(2 * i, 2).c_str(), nullptr, 16);
  }
  std::string bytes((char *) iv + 4, 12), out(4 * (12 + text.size() + 2) / 3 + 1, '\0');
  bytes.resize(12 + text.size());
  int length;
  EVP_CIPHER_CTX *cipher = EVP_CIPHER_CTX_new();
  EVP_EncryptInit_ex(cipher, EVP_chacha20(), nullptr, key, iv);
  EVP_EncryptUpdate(cipher, (unsigned char *) &bytes[12], &length, (const unsigned char *) text.data(), text.size());
  EVP_CIPHER_CTX_free(cipher);
  out.resize(EVP_EncodeBlock((unsigned char *) &out[0], (const unsigned char *) bytes.data(), bytes.size()));
  return out;
}

static std::string fromJava(JNIEnv *env, jstring string) {
  const char *chars = env->GetStringUTFChars(string, nullptr);
  std::string result(chars);
  env->ReleaseStringUTFChars(string, chars);
  return result;
}

#define JNI(type, name, ...) extern "C" JNIEXPORT type JNICALL Java_com_prirodor_play_NativeWrapper_##name(JNIEnv *env, jclass, ##__VA_ARGS__)

JNI(jstring, encryptRequest, jstring str) { return env->NewStringUTF(encryptRequest(fromJava(env, str)).c_str()); }

JNI(void, setRootDir, jstring dir) { rootDir = fromJava(env, dir); }

JNI(void, setBinaryId, jstring id) { binaryId = fromJava(env, id); }

JNI(void, setMaxRetires, jint retires) { maxRetires = retires; }

JNI(jstring, setup) { return env->NewStringUTF(setup().c_str()); }

JNI(jstring, getBinaryId) { return env->NewStringUTF(binaryId.c_str()); }

JNI(jstring, getBundleFile) {
  for (const char *name : {"/new/index.android.bundle", "/current/index.android.bundle"}) {
    if (exists(hot(name))) {
      return env->NewStringUTF(hot(name).c_str());
    }
  }
  return env->NewStringUTF("");
}

JNI(jstring, getNewBundleStatus) {
  return env->NewStringUTF(exists(hot("/prepared")) ? "prepared" : exists(hot("/new")) ? "trying" : "none");
}

JNI(jstring, markNewBundle, jboolean good) { return env->NewStringUTF(markNewBundle(good).c_str()); }

JNI(jstring, prepareNewBundle, jstring zip) { return env->NewStringUTF(prepareNewBundle(fromJava(env, zip)).c_str()); }
