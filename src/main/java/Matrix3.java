/**
 * 3x3 矩阵运算工具类
 * 静态实例池模式，用于变换（平移、旋转、缩放）
 * 矩阵按行存储
 */
public final class Matrix3 {

    // === 预分配矩阵实例池 ===
    private static float[] translateMatrix;  // 平移矩阵
    /**
     * Each builder refills and returns its shared array, so a second call overwrites the result of
     * the first. Copy it, or multiply it, before building again.
     */
    private static float[] rotateMatrix;     // 旋转矩阵
    private static float[] scaleMatrix;      // 缩放矩阵

    static {
        // 静态初始化器：预分配所有矩阵数组
        translateMatrix = new float[9];
        rotateMatrix = new float[9];
        scaleMatrix = new float[9];
    }

    /**
     * 私有构造函数 - 工具类不允许实例化
     */
    private Matrix3() {
    }

    /**
     * 构建平移矩阵
     *
     * 矩阵格式 (3x3 齐次坐标):
     * ┌         ┐
     * │ 1  0  tx│
     * │ 0  1  ty│
     * │ 0  0  1 │
     * └         ┘
     *
     * @param tx X轴平移量
     * @param ty Y轴平移量
     * @return 平移矩阵引用（共享静态数组）
     */
    static float[] translation(float tx, float ty) {
        translateMatrix[0] = 1.0f;
        translateMatrix[3] = 0.0f;
        translateMatrix[6] = 0.0f;
        translateMatrix[1] = 0.0f;
        translateMatrix[4] = 1.0f;
        translateMatrix[7] = 0.0f;
        translateMatrix[2] = tx;
        translateMatrix[5] = ty;
        translateMatrix[8] = 1.0f;

        return translateMatrix;
    }

    /**
     * 构建旋转矩阵
     *
     * 矩阵格式 (3x3):
     * ┌                       ┐
     * │  cos(θ) -sin(θ)  0   │
     * │  sin(θ)  cos(θ)  0   │
     * │    0        0    1   │
     * └                       ┘
     *
     * @param angleRadians 旋转角度（弧度）
     * @return 旋转矩阵引用（共享静态数组）
     */
    static float[] rotation(float angleRadians) {
        // 计算三角函数值
        float cosA = (float) Math.cos(angleRadians);
        float sinA = (float) Math.sin(angleRadians);

        rotateMatrix[0] = cosA;
        // Row-major: index 3 is row 1, column 0, giving [cos -sin 0; sin cos 0; 0 0 1].
        rotateMatrix[3] = sinA;
        rotateMatrix[6] = 0.0f;

        rotateMatrix[1] = -sinA;
        rotateMatrix[4] = cosA;
        rotateMatrix[7] = 0.0f;

        rotateMatrix[2] = 0.0f;
        rotateMatrix[5] = 0.0f;
        rotateMatrix[8] = 1.0f;

        return rotateMatrix;
    }

    /**
     * 构建缩放矩阵
     *
     * 矩阵格式 (3x3):
     * ┌          ┐
     * │ sx 0 0 │
     * │ 0 sy 0 │
     * │ 0 0 1 │
     * └          ┘
     *
     * @param scaleX X轴缩放因子
     * @param scaleY Y轴缩放因子
     * @return 缩放矩阵引用（共享静态数组）
     */
    static float[] scale(float scaleX, float scaleY) {
        scaleMatrix[0] = scaleX;
        scaleMatrix[3] = 0.0f;
        scaleMatrix[6] = 0.0f;
        scaleMatrix[1] = 0.0f;
        scaleMatrix[4] = scaleY;
        scaleMatrix[7] = 0.0f;
        scaleMatrix[2] = 0.0f;
        scaleMatrix[5] = 0.0f;
        scaleMatrix[8] = 1.0f;

        return scaleMatrix;
    }

    /**
     * 矩阵乘法 C = B * A
     *
     * @param matrixA 右侧矩阵 A（3 行、按行存储，每行 length/3 个元素）
     * @param matrixB 左侧 3x3 矩阵 B（按行存储）
     * @return 新分配的乘积矩阵 C（与 A 同形）
     */
    static float[] multiply(float[] matrixA, float[] matrixB) {
        // 分配结果矩阵
        float[] result = new float[matrixA.length];
        int columns = matrixA.length / 3;

        // 三重循环矩阵乘法
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < columns; j++) {
                float sum = 0.0f;
                for (int k = 0; k < 3; k++) {
                    // B is indexed row-major as B[i][k], and A as A[k][j] at k*columns+j.
                    sum += matrixA[j + k * columns] * matrixB[k + i * 3];
                }
                // A new array is returned, so passing the shared builder arrays is fine.
                result[i * columns + j] = sum;
            }
        }

        return result;
    }
}
