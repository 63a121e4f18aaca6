[!ECAT_DOMAIN_VAR]_pd = ecrt_domain_data([!ECAT_DOMAIN_VAR]); /* [!ECAT_DOMAIN_NAME] */
