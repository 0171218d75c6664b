#include <jni.h>
#include <zlib.h>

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

static uint32_t littleEndian(const std::string &bytes, size_t at, int count) {
  uint32_t value = 0;
  while (count-- > 0) {
    value = value << 8 | (uint8_t) bytes[at + count];
  }
  return value;
}

// Unpacks the stored and deflated entries and the folders of a zip into dir; answers what failed, or "".
static std::string unzip(const std::string &zip, const std::string &dir) {
  size_t end = zip.size() < 22 ? std::string::npos : zip.size() - 22;
  while (end != std::string::npos && littleEndian(zip, end, 4) != 0x06054b50) {
    end--;
  }
  if (end == std::string::npos) {
    return "not a zip file";
  }
  size_t count = littleEndian(zip, end + 10, 2), at = littleEndian(zip, end + 16, 4);
  for (size_t i = 0; i < count; i++) {
    if (at + 46 > zip.size() || littleEndian(zip, at, 4) != 0x02014b50) {
      return "broken zip directory";
    }
    uint32_t method = littleEndian(zip, at + 10, 2), packed = littleEndian(zip, at + 20, 4),
        size = littleEndian(zip, at + 24, 4), nameLength = littleEndian(zip, at + 28, 2);
    size_t data = littleEndian(zip, at + 42, 4) + (size_t) 30;
    std::string name = zip.substr(at + 46, nameLength), path = dir + "/" + name, out;
    at += 46 + nameLength + littleEndian(zip, at + 30, 2) + littleEndian(zip, at + 32, 2);
    if (data <= zip.size()) {
      data += littleEndian(zip, data - 4, 2) + littleEndian(zip, data - 2, 2);
    }
    if (data + packed > zip.size()) {
      return "broken zip entry " + name;
    }
    if (!makeDirs(path.substr(0, path.rfind('/')))) {
      return "cannot create the folder of " + path;
    }
    if (name.empty() || name.back() == '/') {
      continue;
    }
    if (method == 8) {
      out.resize(size);
      z_stream stream = {};
      stream.next_in = (Bytef *) &zip[data];
      stream.avail_in = packed;
      stream.next_out = (Bytef *) &out[0];
      stream.avail_out = size;
      int status = inflateInit2(&stream, -MAX_WBITS) == Z_OK ? inflate(&stream, Z_FINISH) : Z_ERRNO;
      inflateEnd(&stream);
      if (status != Z_STREAM_END || stream.total_out != size) {
        return "cannot inflate " + name;
      }
    } else if (method == 0 && packed == size) {
      out = zip.substr(data, size);
    } else {
      return "unsupported compression in " + name;
    }
    if (!writeFile(path, out)) {
      return "cannot write " + path;
    }
  }
  return "";
}

static std::string prepareNewBundle(const std::string &zipLocation) {
  std::string dir = hot("/prepared"), zip, error;
  removeAll(dir);
  if (!readFile(zipLocation, zip)) {
    error = "cannot read " + zipLocation;
  } else if ((error = unzip(zip, dir)).empty() && !exists(dir + "/index.android.bundle")) {
    error = "no index.android.bundle in " + zipLocation;
  }
  if (!error.empty()) {
    removeAll(dir);
    return "error: " + error;
  }
  return "info: prepared the bundle of " + zipLocation;
}

static void quarterRound(uint32_t *x, int a, int b, int c, int d) {
  for (int bits : {16, 12, 8, 7}) {
    x[a] += x[b];
    x[d] ^= x[a];
    x[d] = x[d] << bits | x[d] >> (32 - bits);
    std::swap(a, c);
    std::swap(b, d);
  }
}

// ChaCha20 (RFC 8439) with the 32 bytes that the binary id's hex digits spell as key, a random
// nonce and the block counter from 1; base64 of the nonce followed by the ciphertext.
static std::string encryptRequest(const std::string &text) {
  std::string nonce(12, '\0'), key(32, '\0'), out;
  std::ifstream urandom("/dev/urandom", std::ios::binary);
  if (!urandom.read(&nonce[0], 12)) {
    return "";
  }
  for (size_t i = 0; i < 32 && 2 * i + 2 <= binaryId.size(); i++) {
    key[i] = (char) strtoul(binaryId.substr(2 * i, 2).c_str(), nullptr, 16);
  }
  uint32_t state[16] = {0x61707865, 0x3320646e, 0x79622d32, 0x6b206574}, x[16];
  for (int i = 0; i < 8; i++) {
    state[4 + i] = littleEndian(key, 4 * i, 4);
  }
  state[12] = 1;
  for (int i = 0; i < 3; i++) {
    state[13 + i] = littleEndian(nonce, 4 * i, 4);
  }
  std::string bytes = nonce;
  for (size_t at = 0; at < text.size(); at += 64, state[12]++) {
    memcpy(x, state, sizeof x);
    for (int round = 0; round < 10; round++) {
      for (int i = 0; i < 4; i++) {
        quarterRound(x, i, 4 + i, 8 + i, 12 + i);
      }
      for (int i = 0; i < 4; i++) {
        quarterRound(x, i, 4 + (i + 1) % 4, 8 + (i + 2) % 4, 12 + (i + 3) % 4);
      }
    }
    for (size_t i = 0; i < 64 && at + i < text.size(); i++) {
      bytes += (char) (text[at + i] ^ (x[i / 4] + state[i / 4]) >> 8 * (i % 4));
    }
  }
  const char *alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  for (size_t i = 0; i < bytes.size(); i += 3) {
    uint32_t value = (uint8_t) bytes[i] << 16 | (i + 1 < bytes.size() ? (uint8_t) bytes[i + 1] << 8 : 0)
        | (i + 2 < bytes.size() ? (uint8_t) bytes[i + 2] : 0);
    for (size_t j = 0; j < 4; j++) {
      out += i + j <= bytes.size() ? alphabet[value >> (18 - 6 * j) & 63] : '=';
    }
  }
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
