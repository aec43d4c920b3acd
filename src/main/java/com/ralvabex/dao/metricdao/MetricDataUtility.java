/*
 * Converts a Metric to stored bytes and back. On write it turns the metric into JSON text,
 * compresses it and then encrypts it; on read it undoes those steps in reverse order. The same
 * boolean flag picks the path both ways, so bytes must be read with the flag they were written
 * with.
 */
package com.ralvabex.dao.metricdao;

import com.ralvabex.model.metric.Metric;
import com.ralvabex.model.metric.MetricJSONParser;
import com.ralvabex.security.Security;
import com.ralvabex.utility.DataCompression;

import org.apache.log4j.Logger;

public class MetricDataUtility {

    private static final Logger logger = Logger.getLogger(MetricDataUtility.class);

    private Security encryptor;
    /**
     * Static, so one parser is shared by every instance.
     */
    private static MetricJSONParser parser = new MetricJSONParser();

    public MetricDataUtility(){
        encryptor = Security.getInstance();
    }

    public MetricDataUtility(Security sec){
        encryptor = sec;
    }

    public Metric getMetric(byte[] metricData, boolean isCompressed) throws Exception {

        Metric metric = null;

        DataCompression compressor = new DataCompression();

        // decrypt
        byte[] decryptedBytes = null;
        // True uses byte-level decryption. False decodes the bytes as UTF-8 text and decrypts that
        // string, mirroring makeMetricBytes.
        try {
            if (isCompressed) {
                decryptedBytes = encryptor.decryptBytesToBytes(metricData);
            } else {
                decryptedBytes = encryptor.decrypt(new String(metricData, "UTF-8")).getBytes("UTF-8");
            }
        } catch (Exception e) {
            // A decryption failure is only logged, so the method then returns null instead of
            // throwing, and MetricDAO's range get adds that null to its list.
            logger.error("Could not decrypt the metric data.", e);
        }

        if (decryptedBytes != null) {
            // decompress
            byte[] deCompressedBytes = compressor.decompressData(decryptedBytes, isCompressed);

            // Unlike a decryption failure, a decompression failure throws.
            if (deCompressedBytes == null) {
                throw new Exception("Could not uncompress data.");
            }
            metric = parser.parseMetricTypeData(new String(deCompressedBytes, "UTF-8"));
        }
        return metric;

    }

    public byte[] makeMetricBytes(Metric metric, boolean compress) throws Exception {

        DataCompression compression = new DataCompression();

        // compress first, then encrypt
        String metricJson = parser.toJSON(metric);
        byte[] compressedData = compression.compressData(metricJson.getBytes("UTF-8"), compress);
        if (compress) {
            return encryptor.encryptBytesToBytes(compressedData);
        }
        // On the uncompressed path, the compressed bytes are read as UTF-8 text, encrypted as a
        // string and encoded back to bytes.
        return encryptor.encrypt(new String(compressedData, "UTF-8")).getBytes("UTF-8");

    }

}
