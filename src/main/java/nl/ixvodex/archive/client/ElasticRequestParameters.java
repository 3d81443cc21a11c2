/*
 * Carries the settings for one Elasticsearch request: index, type, query size, optional sort
 * field, optional list of required source fields, and a result cap. Instances are built only
 * through the nested builder. Its constructor takes the three mandatory values and its setters
 * fill the optional ones. The fields are final, but the requiredFields array is kept by reference
 * rather than copied.
 */
package nl.ixvodex.archive.client;

public final class ElasticRequestParameters {
    private final String index;
    private final String type;
    private final int querySize;
    private final String sortField;
    private final String[] requiredFields;
    private final int maxResultSize;

    private ElasticRequestParameters(ElasticRequestParametersBuilder elasticRequestParametersBuilder) {
        this.index = elasticRequestParametersBuilder.index;
        this.type = elasticRequestParametersBuilder.type;
        this.querySize = elasticRequestParametersBuilder.querySize;
        this.sortField = elasticRequestParametersBuilder.sortField;
        this.requiredFields = elasticRequestParametersBuilder.requiredFields;
        this.maxResultSize = elasticRequestParametersBuilder.maxResultSize;
    }

    /**
     * Defaults: no sort field, no required fields (null), and maxResultSize of Integer.MAX_VALUE,
     * which leaves the result count uncapped. Setters return the builder so calls can be chained.
     */
    public static class ElasticRequestParametersBuilder {
        private final String index;
        private final String type;
        private final int querySize;
        private String sortField = null;
        private String[] requiredFields = null;
        private int maxResultSize = Integer.MAX_VALUE;

        public ElasticRequestParametersBuilder(final String index, final String type, final int querySize) {
            this.index = index;
            this.type = type;
            this.querySize = querySize;
        }

        public ElasticRequestParametersBuilder setMaxResultSize(final int maxResultSize) {
            this.maxResultSize = maxResultSize;
            return this;
        }

        public ElasticRequestParametersBuilder setSortField(String sortField) {
            this.sortField = sortField;
            return this;
        }

        /**
         * Stores the caller's array itself, so later changes to that array show through every
         * ElasticRequestParameters built from this builder.
         */
        public ElasticRequestParametersBuilder setRequiredField(String[] requiredFields) {
            this.requiredFields = requiredFields;
            return this;
        }

        /**
         * Each call copies the builder's current values into a new instance, so the builder can be
         * changed and reused for further requests.
         */
        public ElasticRequestParameters build() {
            return new ElasticRequestParameters(this);
        }

    }

    public String getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }

    public int getQuerySize() {
        return querySize;
    }

    public String getSortField() {
        return sortField;
    }

    public String[] getRequiredFields() {
        return requiredFields;
    }

    public int getMaxResultSize() {
        return maxResultSize;
    }
}
